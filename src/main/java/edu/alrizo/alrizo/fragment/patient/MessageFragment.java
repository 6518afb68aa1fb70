/*
 * Displays one patient message handed over in the fragment arguments. onCreate reads the message
 * and the folder id from the arguments before any view exists. onCreateView then inflates the
 * layout, makes the toolbar the activity's action bar with an up arrow, and fills the sender,
 * date, subject and body views from that message.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.patient.Message;

/**
 * Shows one message ("MESSAGE", from folder "FOLDER_ID"): its sender, date, subject and body.
 */
public class MessageFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Stays null when the fragment has no arguments or no "MESSAGE" entry; onCreateView then
     * leaves all four text views as the layout inflated them.
     */
    public Message message;
    public String folderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getParcelable("MESSAGE");
            folderId = arguments.getString("FOLDER_ID");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_message, container, false);

        // toolbar is inherited from BaseFragment; it must be set as the support action bar before
        // getSupportActionBar can return a bar to enable the up arrow on, and the casts need an
        // AppCompatActivity host.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_patient_messages_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing sender or creation date shows as empty text; the date uses the long date style
        // of the user's locale.
        if (message != null) {
            ((TextView) view.findViewById(R.id.fragment_patient_message_sender_text_view)).setText(message.getFrom() != null ? message.getFrom().getDisplayName() : "");
            ((TextView) view.findViewById(R.id.fragment_patient_message_date_text_view)).setText(message.getDateCreated() != null ? DateFormat.getLongDateFormat(getActivity()).format(message.getDateCreated()) : "");
            ((TextView) view.findViewById(R.id.fragment_patient_message_subject_text_view)).setText(message.getSubject());
            ((TextView) view.findViewById(R.id.fragment_patient_message_body_text_view)).setText(message.getBody());
        }
        return view;
    }
}
