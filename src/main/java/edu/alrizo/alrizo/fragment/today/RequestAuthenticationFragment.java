/*
 * Shows a sign-in prompt as one list cell to a user who isn't authenticated and closes the hosting
 * activity once the user is signed in. loadData creates the header and builds the NOT_LOGGED_IN
 * cell, and onClick turns position 0 into launchSignIn and position 1 into launchSignUp. A
 * successful sign-in or sign-up result comes back through onActivityResult, which returns the
 * current identity and patient to the caller with RESULT_OK and finishes. onResume also finishes
 * when an identity with accounts or a session id exists. Otherwise it builds the cells on the
 * first call and re-sets the stored cells on later ones.
 */
package edu.alrizo.alrizo.fragment.today;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.RequestAuthenticationAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseUnauthenticatedFragment;
import edu.alrizo.alrizo.model.cell.RequestAuthenticationCell;

import java.util.ArrayList;
import java.util.List;

public class RequestAuthenticationFragment extends BaseUnauthenticatedFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<RequestAuthenticationCell> {
    /**
     * Only tested for null in getAdapterItems; loadData creates it with the no-arg constructor, so
     * its fields stay null.
     */
    public RequestAuthenticationHeader header;
    /**
     * Null until the first loadData; onResume uses that to choose between building cells and
     * reusing them.
     */
    public List<RequestAuthenticationCell> authenticationCells;

    @Override
    public void onClick(RequestAuthenticationCell authenticationCell, int position) {

        CellType type = authenticationCell.getCellType();

        // Only NOT_LOGGED_IN cells react; positions other than 0 and 1 are ignored.
        if (type == CellType.NOT_LOGGED_IN) {
            switch (position) {
                case 0:
                    launchSignIn();
                    break;
                case 1:
                    launchSignUp();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_today_request_authentication);
    }

    /**
     * Returns one NOT_LOGGED_IN cell when header is set, else an empty list; loadData sets header
     * first, so it always gets one cell.
     */
    private List<RequestAuthenticationCell> getAdapterItems() {
        List<RequestAuthenticationCell> tempAdapterItems = new ArrayList<>();

        if (header != null) {
            RequestAuthenticationCell loginCell = new RequestAuthenticationCell(CellType.NOT_LOGGED_IN,
                    getStringResource(R.string.cell_request_authentication_title_text),
                    getStringResource(R.string.cell_request_authentication_subtitle_text),
                    getStringResource(R.string.sign_up),
                    getStringResource(R.string.sign_in));
            tempAdapterItems.add(loginCell);
        }

        return tempAdapterItems;
    }

    @Override
    public void loadData() {
        super.loadData();

        header = new RequestAuthenticationHeader();
        authenticationCells = getAdapterItems();

        // Before onCreateView the adapter is null; the cells are still stored and onResume hands
        // them over later.
        if (adapter != null && authenticationCells.size() > 0) {
            isDataFound = true;
            isDataLoaded = true;
            adapter.setItems(authenticationCells);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes 1 and 2 are the sign in and sign up flows
        if (resultCode == Activity.RESULT_OK && (requestCode == RequestCode.SIGN_IN || requestCode == RequestCode.SIGN_UP)) {
            if (getActivity() != null) {
                Intent resultData = new Intent();
                // Passes the identity and patient back to the activity that started this screen,
                // which is then closed with RESULT_OK.
                resultData.putExtra("CURRENT_IDENTITY", getCurrentIdentity());
                resultData.putExtra("CURRENT_PATIENT", getCurrentPatient());

                getActivity().setResult(Activity.RESULT_OK, resultData);
                getActivity().finish();
            }
        }
    }

    /**
     * A new adapter is made on every view creation, and both flags are set true because the
     * content is built locally, not fetched.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_authorization, container, false);

        // build the toolbar that is specific to this view
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sign_in);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new RequestAuthenticationAdapter(getActivity(), new ArrayList<RequestAuthenticationCell>(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Set the LayoutManager on the Recycler View
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        isDataFound = true;
        isDataLoaded = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An identity with either accounts or a session id counts as signed in; the screen then
        // closes without showing the prompt.
        if (getCurrentIdentity() != null && (getCurrentIdentity().getAccounts() != null || getCurrentIdentity().getSessionId() != null)) {
            // the user has logged in now, automatically return them back to the appropriate
            // location
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            return;
        }

        // The first resume builds the cells; later resumes re-set the same cells on the adapter
        // made in onCreateView.
        if (authenticationCells == null) {
            loadData();
        } else {
            isDataFound = true;
            isDataLoaded = true;
            adapter.setItems(authenticationCells);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-static inner class, so an instance needs an enclosing fragment; the no-arg constructor
     * leaves title, subtitle and image null.
     */
    public class RequestAuthenticationHeader {
        public final String title, subtitle;
        public final Drawable image;

        public RequestAuthenticationHeader() {
            title = null;
            subtitle = null;
            image = null;
        }

        public RequestAuthenticationHeader(String title, String subtitle, Drawable image) {
            this.title = title;
            this.subtitle = subtitle;
            this.image = image;
        }

        public Drawable getImage() {
            return image;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
