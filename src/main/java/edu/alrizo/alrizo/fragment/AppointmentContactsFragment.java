/*
 * Shows appointment phone contacts for one location, fetched by a single GET request through
 * DataHelper, as a list of group headers with their contacts beneath them. Search text filters the
 * full list and rebuilds the cells. Tapping a contact opens a call dialog that can log the call to
 * a CRM endpoint and then opens the phone dialer. contactInfos holds the full server list and
 * contactCells holds what the adapter shows. The request callbacks, filtering and showCells all
 * rewrite both lists. They use the adapter that onCreateView creates. onCreate must read the
 * arguments before any cells are built, because grouping depends on location.
 */
package edu.alrizo.alrizo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.AppointmentContactsAdapter;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.fragment.base.BaseSearchableFragment;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;
import edu.alrizo.alrizo.model.Address;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.AppointmentContactInfo;
import edu.alrizo.alrizo.model.cell.AppointmentContactCell;
import edu.alrizo.alrizo.model.request.OldPublicAppointmentRequest;
import edu.alrizo.alrizo.model.response.AppointmentContactsResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Description: Fragment implementation for appointment contact selection
 */
@SuppressWarnings("WeakerAccess")
public class AppointmentContactsFragment extends BaseSearchableFragment<AppointmentContactsResponse>
        implements RecyclerViewAdapter.ItemClickListener<AppointmentContactCell>, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Read from the "LOCATION" argument. Only contacts whose site equals this value get cells, and
     * the value "MCHS" switches grouping from site name to city. When it is null, no site matches,
     * so every built list is empty.
     */
    public String location;

    /**
     * The cell list currently given to the adapter. The callbacks replace it, and showCells may
     * clear and refill it in place.
     */
    public List<AppointmentContactCell> contactCells = new ArrayList<>();

    /**
     * The unfiltered contacts from the last successful response, used as the source for every
     * search.
     */
    public List<AppointmentContactInfo> contactInfos = new ArrayList<>();

    /**
     * Set from the arguments. It chooses the dialog title and the analytics page, and controls
     * whether a confirmed call is logged to the CRM.
     */
    public boolean isFromAppointmentRequests = false;

    /**
     * Set by onClick before the dialog opens. getTitle reads the contact and the positive button
     * reads the number.
     */
    public AppointmentContactInfo selectedContactInfo;
    public String selectedPhoneNumber = "";

    /**
     * Kept in a field so the dialog listener can dismiss it.
     */
    public DialogFragment dialog;

    /**
     * Clears the contacts and shows a single EMPTY cell with the error text and a retry action.
     * The adapter gets a copy, so later edits to contactCells do not change its items.
     */
    @Override
    public void onRequestFailure(AppointmentContactsResponse response) {
        super.onRequestFailure(response);
        contactInfos = new ArrayList<>();
        isDataFound = false;
        isDataLoaded = true;
        setupErrorInformation();

        contactCells = new ArrayList<>();
        contactCells.add(new AppointmentContactCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(new ArrayList<>(contactCells));
        adapter.notifyDataSetChanged();

        // Rebuilds the options menu so it reflects the new loaded/found state.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * A null response or a null contact list takes the failure path. An empty list shows the
     * no-data EMPTY cell, and any other list is grouped into cells.
     */
    @Override
    public void onRequestSuccess(AppointmentContactsResponse response) {
        super.onRequestSuccess(response);

        if (response != null && response.getAppointmentContacts() != null) {
            isDataLoaded = true;
            isDataFound = response.getAppointmentContacts().size() != 0;
            contactCells = new ArrayList<>();
            if (isDataFound) {
                contactInfos = response.getAppointmentContacts();
                contactCells = createCells(contactInfos);
            } else {
                contactInfos = new ArrayList<>();
                setupNoDataInformation();
                contactCells.add(new AppointmentContactCell(CellType.EMPTY));
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            adapter.setItems(new ArrayList<>(contactCells));
            adapter.notifyDataSetChanged();

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // Passes the same response on, so the error cell with retry is shown.
            onRequestFailure(response);
        }
    }

    /**
     * Without the appointment-requests flag the title is fixed. With the flag and a contact
     * selected, the title is city then the contact's own location, so "A" and "B" give "A B".
     * Otherwise it falls back to "Telephone request".
     */
    private String getTitle() {
        if (!isFromAppointmentRequests) {
            return "Cancel or reschedule";
        } 
        if (selectedContactInfo != null) {
            return String.format(
                    "%s %s",
                    selectedContactInfo.getCity(),
                    selectedContactInfo.getLocation());
        }
        return "Telephone request";
    }

    /**
     * The last two arguments give the empty cell a retry button that calls onRetryClicked, which
     * reloads.
     */
    private void setupErrorInformation() {
        AppointmentContactsFragment parentFragment = this;
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_appointment_contacts_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_appointments,
                getStringResource(R.string.retry), parentFragment::onRetryClicked);
    }

    /**
     * Used when the server returns an empty list. It has no action button.
     */
    private void setupNoDataInformation() {
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_appointment_contacts_no_data_found_title_text),
                getStringResource(R.string.fragment_appointment_contacts_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_appointment_contacts_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_appointments,
                null,
                null);
    }

    /**
     * Clears the action text and listener first, so a retry action set by setupErrorInformation
     * does not remain on the no-match cell.
     */
    private void setupNoMatchingResultsInformation() {
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_appointment_contacts_no_matching_results_found_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_appointments);
    }


    /**
     * Non-empty search text is trimmed and keeps contacts whose city or location matches it. The
     * result is regrouped and shown, and an empty result shows the no-matching-results cell. Null
     * or empty text restores all contacts. When contactInfos is null or empty and text is given,
     * the displayed cells are left unchanged.
     */
    @Override
    public void filterSearchList(String searchText) {
        List<AppointmentContactInfo> filteredContacts = new ArrayList<>();
        if (searchText != null && !searchText.isEmpty()) {
            if (contactInfos != null && !contactInfos.isEmpty()) {
                for (AppointmentContactInfo info : contactInfos) {
                    if (info.matchesCity(searchText.trim()) || info.matchesLocation(searchText.trim())) {
                        filteredContacts.add(info);
                    }
                }
                List<AppointmentContactCell> filteredCells = createCells(filteredContacts);
                showCells(filteredCells);
            }
        } else {
            List<AppointmentContactCell> filteredCells = createCells(contactInfos);
            showCells(filteredCells);
        }
    }

    @Override
    public String getAnalyticsPage() {
        if (isFromAppointmentRequests) {
            return "mchs telephone contacts";
        }
        return "";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_request_appointment_contacts);
    }

    /**
     * Does nothing while searching. Otherwise it shows one LOADING cell and starts the request.
     * This fragment is passed as the listener, so the result comes back through onRequestSuccess
     * or onRequestFailure.
     */
    @Override
    public void loadData() {
        if (!isSearching) {
            request = new BaseRequest(
                    "YOUR_CLIENT_ID",
                    Urls.McAppUrl.Companion.get(Urls.McAppUrl.PUBLIC_APPOINTMENT_CONTACTS),
                    "GET",
                    false);
            dataHelper = new DataHelper<>(this.getActivity(), AppointmentContactsResponse.class, request, this, getDeviceId());

            isDataFound = false;
            isDataLoaded = false;

            contactCells = new ArrayList<>();
            contactCells.add(new AppointmentContactCell(CellType.LOADING));
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(contactCells);
            adapter.notifyDataSetChanged();

            dataHelper.attemptRequest();
        }
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> params = new ArrayList<>();
        // A single custom parameter with key 1.
        params.add(new AnalyticsKeyValueIntString(1, "section unknown"));
        logAnalyticsPageView(params);
    }

    /**
     * Enables the options menu and reads the location and the appointment-requests flag from the
     * arguments, then sets a search delay of 300 through the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        if (getArguments() != null) {
            this.location = getArguments().getString("LOCATION");
            this.isFromAppointmentRequests = getArguments().getBoolean("IS_FROM_APPOINTMENT_REQUESTS", false);
        }

        setDelayedSearch(300);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_appointment_contacts, menu);
    }

    /**
     * Reuses an existing adapter when the view is recreated, so the current cells stay shown. The
     * toolbar is installed as the support action bar, and the bar is hidden when showActionBar is
     * false.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(
                this.getActivity(),
                ContextCompat.getDrawable(rootView.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));

        if (adapter == null) {
            adapter = new AppointmentContactsAdapter(getActivity(), contactCells, isDataLoaded, isDataFound, this);
        }

        adapter.setItems(contactCells);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        toolbarTitle = getStringResource(R.string.fragment_appointment_requests_title);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(toolbarTitle);
        ((AppCompatActivity) rootView.getContext()).setSupportActionBar(toolbar);

        // This line and the setSupportActionBar call both cast the view's context, so the fragment
        // must be hosted in an AppCompatActivity.
        this.actionBar = ((AppCompatActivity) rootView.getContext()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        appBarLayout = rootView.findViewById(R.id.default_app_bar_layout);

        if (this.actionBar != null && !showActionBar) {
            this.actionBar.hide();
        }

        return rootView;
    }

    /**
     * Produces header cells in group-name order, each followed by the matching contacts of the
     * location in list order. The comparator orders only pairs that are both
     * AppointmentContactInfo or both String, and returns 1 for any other pair. For cells that fall
     * into that case, each new element goes after the existing ones and nothing is dropped as a
     * duplicate, so the set keeps insertion order. For example, groups "A" and "B" give header A,
     * A's contacts, header B, B's contacts. An empty or null-free empty input gives an empty list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List<AppointmentContactCell> createCells(List<AppointmentContactInfo> contactInfos) {
        SortedSet contactCellSet = new TreeSet<>(new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof AppointmentContactInfo && rhs instanceof AppointmentContactInfo) {
                    AppointmentContactInfo lhsInfo = (AppointmentContactInfo) lhs;
                    AppointmentContactInfo rhsInfo = (AppointmentContactInfo) rhs;
                    int comparison = lhsInfo.getCity().compareTo(rhsInfo.getCity());
                    if (comparison == 0) {
                        comparison = lhsInfo.getLocation().compareTo(rhsInfo.getLocation());
                    }

                    return comparison;
                } else if (lhs instanceof String && rhs instanceof String) {
                    return ((String) lhs).compareTo((String) rhs);
                }
                return 1;
            }
        });

        // Group names come already sorted by the collator, so headers are added in display order.
        List<String> groupNames = getGroupNames(contactInfos);
        for (String groupName : groupNames) {
            contactCellSet.add(new AppointmentContactCell(CellType.HEADER, groupName));
            for (AppointmentContactInfo info : contactInfos) {
                // A contact of the location's site joins a group when the group name matches either
                // its city or its site name, since getGroupNames takes one or the other depending
                // on location.
                if (info.getSite().equals(location)
                        && (groupName.equals(info.getCity()) || groupName.equals(info.getSiteName()))) {
                    contactCellSet.add(new AppointmentContactCell(info));
                }
            }

        }
        return new ArrayList<AppointmentContactCell>(contactCellSet);
    }

    /**
     * Collects distinct group names for contacts of the location, grouped by city when location is
     * "MCHS" and by site name otherwise. The TreeSet uses the default-locale Collator, so names
     * are sorted and names the collator treats as equal are kept once. For example, MCHS cities
     * "b", "a", "b" give ["a", "b"]. A null or empty list gives an empty list.
     */
    public final List<String> getGroupNames(List<AppointmentContactInfo> contactInfos) {
        SortedSet<String> groupNamesSet = new TreeSet<>(Collator.getInstance());
        if (contactInfos != null && contactInfos.size() > 0) {
            for (AppointmentContactInfo info : contactInfos) {
                if (info.getSite().equals(location)) {
                    if (location.equals("MCHS")) {
                        groupNamesSet.add(info.getCity());
                    } else {
                        groupNamesSet.add(info.getSiteName());
                    }
                }
            }
        }
        return new ArrayList<>(groupNamesSet);
    }

    /**
     * The View parameter goes unused. It exists so the method matches the listener passed as a
     * method reference in setupErrorInformation.
     */
    public final void onRetryClicked(View view) {
        loadData();
    }

    /**
     * Only APPOINTMENT_CONTACT cells react, and header, loading and empty cells are ignored. The
     * selection is stored before the dialog opens because getTitle and the positive button read
     * it.
     */
    @Override
    public void onClick(AppointmentContactCell object, int position) {
        if (object != null) {
            if (object.getCellType() == CellType.APPOINTMENT_CONTACT) {
                this.selectedContactInfo = object.getAppointmentContactInfo();
                this.selectedPhoneNumber = object.getAppointmentContactInfo().getFormattedPhoneNumber();
                onPhoneClicked(this.selectedPhoneNumber);
            }
        }
    }

    /**
     * An empty result keeps the old list object but swaps its contents for one EMPTY cell, and
     * that list is handed to the adapter.
     */
    public final void showCells(@NonNull List<AppointmentContactCell> cells) {
        adapter.setDataLoaded(true);
        if (!cells.isEmpty()) {
            // A non-empty list is kept as-is, without a copy, and is also the adapter's list. A
            // later empty result therefore clears this same list.
            this.contactCells = cells;
            adapter.setItems(cells);
        } else {
            setupNoMatchingResultsInformation();
            contactCells.clear();
            contactCells.add(new AppointmentContactCell(CellType.EMPTY));
            adapter.setItems(contactCells);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a "CALL" record with the dialed number. Identity fields are filled only when there is
     * a current identity, and a null patient or session id is sent as "". The listener is null, so
     * the response is not handled here. It overwrites the request and dataHelper fields that
     * loadData also uses.
     */
    public final void logCallToCrm(String phoneNumber) {
        request = new OldPublicAppointmentRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.PUBLIC_APPOINTMENT_REQUEST_LOG_CALL_TO_CRM));

        if (getCurrentIdentity() != null) {
            ((OldPublicAppointmentRequest) request).setBirthDate(DateTime.convertDateToString(getCurrentIdentity().getBirthDate(), DateTime.dobParsingFormatter));
            request.setDeviceId(getDeviceId());
            ((OldPublicAppointmentRequest) request).setEmail(getCurrentIdentity().getEmail());
            ((OldPublicAppointmentRequest) request).setAddress(new Address());
            ((OldPublicAppointmentRequest) request).setFirstName(getCurrentIdentity().getFirstName());
            ((OldPublicAppointmentRequest) request).setGender(getCurrentIdentity().getGender());
            ((OldPublicAppointmentRequest) request).setLastName(getCurrentIdentity().getLastName());
            ((OldPublicAppointmentRequest) request).setPatientId(getCurrentIdentity().getPatientId() != null ? getCurrentIdentity().getPatientId() : "");
            ((OldPublicAppointmentRequest) request).setSessionId(getCurrentIdentity().getSessionId() != null ? getCurrentIdentity().getSessionId() : "");
        }

        ((OldPublicAppointmentRequest) request).setPhoneDialed(phoneNumber);
        ((OldPublicAppointmentRequest) request).setRequestType("CALL");

        // The request was built as an OldPublicAppointmentRequest above, so this cast holds.
        dataHelper = new DataHelper<>(getActivity(), MobileResponse.class, (OldPublicAppointmentRequest) request, null, getDeviceId());
        dataHelper.attemptRequest();
    }

    /**
     * Tracking uses selectedPhoneNumber rather than the parameter. onClick passes that same value.
     */
    public final void onPhoneClicked(String phoneNumber) {
        showCallDialog(phoneNumber);
        trackCallLink(getTrackingString(R.string.screen_name_patient_request_appointment), selectedPhoneNumber);
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced to show the dialog. The
     * listener is set after show. Confirming logs the call when the appointment-requests flag is
     * set, dismisses the dialog, and opens the dialer with the number filled in but not dialed.
     * For example, "123" becomes the URI "tel:123".
     */
    public final void showCallDialog(final String phoneNumber) {
        dialog = new DialogFragment();
        dialog.setTitleText(getTitle());
        dialog.setMessageText(phoneNumber);
        dialog.setPositiveButtonText(this.getStringResource(R.string.alert_dialog_call));
        dialog.setNegativeButtonText(this.getStringResource(R.string.cancel));
        dialog.show(getActivity().getSupportFragmentManager(), "fragment_dialog");
        dialog.setDialogFragmentListener(new DialogFragment.DialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                if (isFromAppointmentRequests) {
                    // Logs the selected number before the dialer opens.
                    logCallToCrm(selectedPhoneNumber);
                }

                if (AppointmentContactsFragment.this.dialog != null) {
                    AppointmentContactsFragment.this.dialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startExternalActivity(intent);
            }

            @Override
            public void onDialogNeutralClick(DialogFragment dialog) {
                //no-op
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                if (AppointmentContactsFragment.this.dialog != null) {
                    AppointmentContactsFragment.this.dialog.dismiss();
                }
            }
        });
    }
}
