package edu.alrizo.alrizo.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.ShareWithFriendAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.ShareWithFriendCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} that lets the user share appointment request information with a friend.
 */
public class ShareWithFriendFragment extends BaseFragment implements RecyclerViewAdapter.ItemClickListener<ShareWithFriendCell> {

    /**
     * Holds the rows built by loadData; the adapter is constructed with this list in onCreateView,
     * but loadData replaces the field and hands the adapter a copy, so edits to this list after
     * loading do not reach the adapter.
     */
    public List<ShareWithFriendCell> cells = new ArrayList<>();

    /**
     * Listens for item clicks within the {@link RecyclerView} and performs the matching action.
     */
    @Override
    public void onClick(ShareWithFriendCell item, int position) {
        // Only HEADER cells react to clicks; any other cell type falls through the switch and does
        // nothing.
        switch (item.getCellType()) {
            case HEADER:
                // there is only 1 button but if there were multiple we could check the position to ensure a click
                // was done on the right button, for now this is fine
                if (position == 0) {
                    shareAppointmentInfo();
                }
                break;
        }
    }

    /**
     * Opens the system chooser with a plain-text share of fixed appointment details. Any exception
     * while building or starting the intent is printed and swallowed, so a failed share leaves the
     * screen as it was with no message to the user.
     */
    private void shareAppointmentInfo() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Request an Appointment at Northfield Health\n" +
                    "Call: 1-555-010-0100\n" +
                    "Digital request: http://northfield.example/appointment\n" +
                    "Northfield Health App: http://app.northfield.example/");
            intent.setType("text/plain");
            // Wrapping the intent in a chooser makes the system list every app that accepts
            // text/plain, titled with the share menu string.
            startExternalActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_share)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the list items locally; no requests are made.
     */
    private List<ShareWithFriendCell> getAdapterItems() {
        // Always exactly one HEADER cell, built from string resources, so the list is never empty
        // and the click position check at 0 holds.
        final List<ShareWithFriendCell> items = new ArrayList<>();

        items.add(new ShareWithFriendCell(CellType.HEADER,
                getStringResource(R.string.fragment_profile_share_with_a_friend_header),
                getStringResource(R.string.fragment_profile_share_with_a_friend_text_body),
                getStringResource(R.string.fragment_profile_share_with_a_friend_button_text)));

        return items;
    }

    /**
     * Returns the name of the page that is used for analytics.
     *
     * @return The name of the page used for analytics.
     */
    @Override
    public String getAnalyticsPage() {
        return "share with a friend";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_share_with_a_friend);
    }

    @Override
    public void loadData() {
        // The adapter gets a new list copy rather than the cells field itself, so the adapter's
        // items are decoupled from later changes to cells.
        cells = getAdapterItems();
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void logAnalyticsPageView() {
        final ArrayList<AnalyticsKeyValueIntString> analyticsKeyValueIntStrings = new ArrayList<>();
        analyticsKeyValueIntStrings.add(new AnalyticsKeyValueIntString(1, "section unknown"));
        logAnalyticsPageView(analyticsKeyValueIntStrings);
    }

    // ------------------------------------------------------------------------
    //                      Start of lifecycle methods
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the toolbar shows no
        // menu.
        setHasOptionsMenu(true);
    }

    /**
     * Inflate the options menu that we will use. This is used to display the toolbar options shown when the fragment
     * is displayed.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The MenuInflater instance that can be used to inflate any options menus.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A signed-in identity gets the patient profile menu; with no identity the general profile
        // menu is used.
        if (getCurrentIdentity() != null) {
            inflater.inflate(R.menu.menu_patient_profile, menu);
        } else {
            inflater.inflate(R.menu.menu_profile, menu);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Reuses an existing adapter when the view is recreated, so rows loaded earlier survive a
        // view rebuild.
        if (adapter == null) {
            adapter = new ShareWithFriendAdapter(getActivity(), cells, this);
        }

        // Required to create the row layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_profile_share_with_a_friend);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

}
