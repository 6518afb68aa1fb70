/*
 * Takes a title, a contact type and an optional subject from the arguments. It asks the hosting
 * activity for its contact list through ContactsProvider and shows each contact's display name,
 * with the location name as detail. A tap starts MessageSendActivity with the contact and, when
 * present, the subject. This class only reads the list and never calls setContacts.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.patient.MessageSendActivity;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.MessageContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contacts a message can go to; the list is kept by the hosting activity
 * ({@link ContactsProvider}). A tap opens a new message to that contact.
 */
public class MessageContactsFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Holds the contact list across the contact screens.
     */
    public interface ContactsProvider {
        /**
         * Returns the list shown as rows, which the fragment uses exactly as returned.
         */
        List<MessageContact> getContacts();

        /**
         * Stores the list for later getContacts calls.
         */
        void setContacts(List<MessageContact> contacts);
    }

    public String title;
    public String contactType;
    /**
     * An optional message subject, forwarded to MessageSendActivity only when it is present.
     */
    public MessageContact subject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("TITLE");
            contactType = arguments.getString("CONTACT_TYPE");
            subject = arguments.getParcelable("SUBJECT");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // A missing "TITLE" gives an empty toolbar title.
        toolbar.setTitle(title != null ? title : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the activity does not implement ContactsProvider, the list is empty and the screen
        // shows no rows.
        List<MessageContact> contacts = getActivity() instanceof ContactsProvider ? ((ContactsProvider) getActivity()).getContacts() : new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TwoLineRowAdapter<>(contacts, new TwoLineRowAdapter.RowText<MessageContact>() {
            @Override
            public String getTitle(MessageContact contact) {
                return contact.getDisplayName();
            }

            @Override
            public String getDetail(MessageContact contact) {
                // The second line of each row is the contact's location name.
                return contact.getLocationName();
            }
        }, this::onContactClick));
        return view;
    }

    /**
     * The row position is unused, and the contact goes in the intent under "MESSAGE_CONTACT".
     */
    private void onContactClick(MessageContact contact, int position) {
        Intent intent = new Intent(getActivity(), MessageSendActivity.class);
        intent.putExtra("MESSAGE_CONTACT", contact);
        // Added only when a subject arrived, so without one the intent carries no "SUBJECT" key at
        // all.
        if (subject != null) {
            intent.putExtra("SUBJECT", subject);
        }
        startActivity(intent);
    }
}
