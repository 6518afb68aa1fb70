package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that can display a list of time zones for selection by the patient
 * to use for assigned task notifications.
 */
public class TimeZoneSelectionFragment extends Fragment {

    private View rootView;
    private View listContainer;
    private RecyclerView timeZoneList;
    private View loadingView;
    private TextView emptyView;

    private EditText searchBox;
    /**
     * Full filtered list from the service; the adapter shows this list or a narrower search result
     * taken from it.
     */
    private ArrayList availableTimeZones = new ArrayList();
    private String searchQuery = "";

    /**
     * The adapter holds a back reference to this fragment and reads the initial and selected zones
     * from it when binding rows.
     */
    private TimeZoneListAdapter adapter = new TimeZoneListAdapter(this);

    private static String selectedTimeZoneTitleKey = "ToDo.reminders.TimeZoneSelectionHostFragment.selectedTimeZoneTitle";
    private TimeZoneInfo initialTimeZone;
    private TimeZoneInfo selectedTimeZone;

    /**
     * Set once the device zone has been matched by ID, standard name or raw offset; later, looser
     * matches run only while it is false.
     */
    private boolean selectionFound = false;

    /**
     * Set after a fetch succeeds or fails, so a recreated view shows the result instead of
     * fetching again.
     */
    private boolean dataLoaded = false;

    //---------------------------------------------------------------------------------------------
    //      Private Static Methods
    //---------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this fragment with the selected time zone ID
     * @param patientContext the patient context
     * @return instance of this fragment
     */
    private static TimeZoneSelectionFragment createWithTimeZone(
            PatientContext patientContext,
            String timeZone) {
        // The zone ID goes into the arguments so getInitialTimeZone still works after recreation,
        // when the initialTimeZone field is lost.
        TimeZoneSelectionFragment f = new TimeZoneSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putString(selectedTimeZoneTitleKey, timeZone);
        f.setArguments(args);
        return f;
    }

    /**
     * Creates a new instance of this fragment for the given initial time zone
     *
     * @param patientContext patient context
     * @param callerFragment not used
     * @param initialTimeZone Time zone used as the default for all assigned tasks
     * @return instance of this fragment
     */
    public static TimeZoneSelectionFragment newInstance(PatientContext patientContext, Fragment callerFragment,
                                                        TimeZoneInfo initialTimeZone) {
        // The object is also kept in a field so its flags are used while this instance lives; only
        // the ID survives recreation.
        TimeZoneSelectionFragment f = TimeZoneSelectionFragment.createWithTimeZone(patientContext, initialTimeZone.getTitle());
        f.setInitialTimeZone(initialTimeZone);
        return f;
    }

    /**
     * Search the set of time zones shown given the topic in the search query.
     * This search will return any results that contain the search query in:
     * - Standard name
     * - City name
     * - Displayed offset
     * The current and the selected time zones are always kept.
     * @param query string to search against
     */
    public void filterBySearch(String query) {
        ArrayList timeZones;
        // A longer query that contains the previous one can only narrow the matches, so it filters
        // the rows already shown; any other query starts again from the full list.
        if (query.length() > searchQuery.length()
                && query.toLowerCase().contains(searchQuery.toLowerCase())) {
            timeZones = adapter.getTimeZones();
        } else {
            timeZones = availableTimeZones;
        }

        // Stored before filtering so the next call compares against this query's length.
        searchQuery = query;
        ArrayList filteredList = new ArrayList();
        for(int i=0; i<timeZones.size(); i++){
            TimeZoneInfo timeZone = (TimeZoneInfo)timeZones.get(i);
            String tz = timeZone.getLongName().toLowerCase();
            String city = timeZone.getCityName().toLowerCase();
            String offset = timeZone.getGmtLabel().toLowerCase();
            if(tz.contains(query.toLowerCase())
                    || city.contains(query.toLowerCase())
                    || offset.contains(query.toLowerCase())
                    || timeZone.isPinned()
                    || timeZone.isPreferred()
                    ){
                filteredList.add(timeZone);
            }
        }
        setDisplayedTimeZones(filteredList);
    }

    /**
     * Sets the data source for the adapter
     *
     * @param timeZones List of TimeZoneInfo objects to display
     */
    private void setDisplayedTimeZones(ArrayList timeZones) {
        adapter.setTimeZones(timeZones);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the time zone from the list that was matched to the device.
     * If none was matched, returns the device's time zone.
     *
     * @return the selected time zone
     */
    public TimeZoneInfo getSelectedTimeZone() {
        // Falls back to the device's own zone when no list entry matched it, so callers never get
        // null here.
        if (selectedTimeZone != null) {
            return selectedTimeZone;
        } else {
            TimeZoneInfo deviceTimeZone = ToDoUtils.getDeviceTimeZone();
            return deviceTimeZone;
        }
    }

    private void setInitialTimeZone(TimeZoneInfo tz) {
        this.initialTimeZone = tz;
    }

    /**
     * Hidden content uses NO_HIDE_DESCENDANTS so screen readers skip this screen while it is
     * stopped under another.
     */
    private void setContentAccessible(boolean isAccessible) {
        if(isAccessible) {
            if (rootView != null) {
                rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                rootView.requestFocus();
            }
        }else{
            if (rootView != null) {
                rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    private ArrayList getAdapterTimeZones() {
        return adapter.getTimeZones();
    }

    /**
     * Sets the selected time zone returned to the caller and navigates
     * back to the host fragment.
     *
     * @param timeZone Time zone selected by the patient
     */
    public void selectTimeZone(TimeZoneInfo timeZone) {
        Fragment caller = getTargetFragment();
        if (caller instanceof ReminderSettingsHostFragment) {
            ReminderSettingsHostFragment host = (ReminderSettingsHostFragment)caller;

            // The keyboard is hidden first, while getView still returns the window token.
            InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getView().getWindowToken(),0);

            // The host is told before the pop, and only an actual change is reported as a
            // selection.
            host.onTimeZoneSelectionClosing();
            getFragmentManager().popBackStack();
            if (!timeZone.equals(getInitialTimeZone())) {
                host.onTimeZoneSelected(timeZone);
            }
        }
    }

    /**
     * Keeps only zones whose IDs the device's TimeZone knows, marks the device zone as current and
     * the initial zone as selected, then sorts.
     */
    private void filterAvailableTimeZones(ArrayList timeZones) {
        TimeZoneInfo deviceTimeZone = ToDoUtils.getDeviceTimeZone();

        // Populate the list of displayed time zones, this list will be the filtered list of time zones to show
        List<String> utcTimeZoneIds = Arrays.asList(TimeZone.getAvailableIDs());
        // Adds to availableTimeZones without clearing it, so calling this twice repeats entries.
        for(TimeZoneInfo timeZone:(ArrayList<TimeZoneInfo>)timeZones) {
            if (utcTimeZoneIds.contains(timeZone.getTitle())) {
                availableTimeZones.add(timeZone);

                // If device time zone in list, mark it as current.
                if(timeZone.equals(deviceTimeZone)) {
                    timeZone.setPinned(true);
                    selectedTimeZone = timeZone;
                    selectionFound = true;
                }

                // If initial time zone in list, select it
                if(timeZone.equals(getInitialTimeZone())) {
                    timeZone.setPreferred(true);
                }
            }
        }

        // If device time zone not found, try to match by name
        if(!selectionFound) {
            for (TimeZoneInfo timeZone:(ArrayList<TimeZoneInfo>)availableTimeZones) {
                String tzName = timeZone.getLongName();
                if(tzName.equals(deviceTimeZone.getLongName())) {
                    timeZone.setPinned(true);
                    selectionFound = true;
                    selectedTimeZone = timeZone;
                    break;
                }
            }
        }


        // If device time zone not found,
        // Look through the list of displayed time zones to see if one
        // can be matched by it's raw utc offset value
        if(!selectionFound) {
            for (TimeZoneInfo timeZone:(ArrayList<TimeZoneInfo>)availableTimeZones) {
                if (timeZone.getZone().getRawOffset() == deviceTimeZone.getZone().getRawOffset()) {
                    timeZone.setPinned(true);
                    selectionFound = true;
                    selectedTimeZone = timeZone;
                    break;
                }
            }
        }

        // Sorting happens after matching, so which zone wins the name or offset match follows the
        // service's order, not the sorted order.
        Collections.sort(availableTimeZones);
    }

    private void fetchTimeZones() {
        // Without a patient the loading state stays up indefinitely, because no request is made
        // and dataLoaded is never set.
        showLoadingState();

        if (getPatientContext() == null || getPatientContext().getPatient() == null){
            return;
        }
        ToDoWebServiceLocator.getInstance().getPatientCreatedTasks(getPatientContext())
                .setCompleteListener(new OnWebServiceCompleteListener() {
                    public void onTimeZonesLoaded(GetTimeZoneListServiceResponse serviceResponse) {
                        filterAvailableTimeZones(serviceResponse.getTimeZoneInfos());
                        setDisplayedTimeZones(timeZonesOf(TimeZoneSelectionFragment.this));
                        setDataLoaded(TimeZoneSelectionFragment.this, true);
                        refreshViewState(TimeZoneSelectionFragment.this);
                    }

                    @Override
                    public void onWebServiceComplete(Object response) {
                        onTimeZonesLoaded((GetTimeZoneListServiceResponse) response);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                        // A failure still counts as loaded, so the empty message appears instead
                        // of an endless spinner.
                        setDataLoaded(TimeZoneSelectionFragment.this, true);
                        refreshViewState(TimeZoneSelectionFragment.this);
                    }
                }).run();
    }

    private void loadContent() {
        // A recreated view reuses the data already held rather than fetching again.
        if (dataLoaded) {
            updateViewState();
        } else {

            fetchTimeZones();

        }
    }

    private void updateViewState() {
        // While a fetch is pending the loading state set by showLoadingState is left in place.
        if (!dataLoaded) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        // Empty means nothing is shown, from the service or after filtering.
        if (getAdapterTimeZones().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            emptyView.setText(R.string.wp_todo_timezonelist_empty);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    //---------------------------------------------------------------------------------------------
    //      Getters & Public Static Methods
    //---------------------------------------------------------------------------------------------

    /**
     * Gets the patient context from an instance of the fragment and returns it.
     * @return the patient context
     */
    public PatientContext getPatientContext(){
        if(getArguments()!=null && getArguments().containsKey("ToDo_PatientContext")){
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    public TimeZoneInfo getInitialTimeZone() {
        // If the initial time zone object was set, use it
        if (initialTimeZone != null) {
            return initialTimeZone;
        }
        // Falls back to "GMT" when arguments are missing or hold no ID.
        String selectedTimeZoneId = "GMT";
        if(getArguments() != null && getArguments().containsKey(selectedTimeZoneTitleKey)){
            selectedTimeZoneId = getArguments().getString(selectedTimeZoneTitleKey);
        }
        return new TimeZoneInfo(selectedTimeZoneId);
    }

    //---------------------------------------------------------------------------------------------
    //      Fragment Lifecycle Methods
    //---------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wp_cpn_time_zone_selection_fragment, container, false);

        if (ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            rootView.setBackgroundColor(
                    org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR)
            );
        }
        return rootView;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // Title is set again on resume because the host may change it while this screen is
        // covered.
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        setContentAccessible(true);
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        // Let the host fragment know this screen has stopped
        Fragment prevFragment = getTargetFragment();
        if(prevFragment instanceof ReminderSettingsHostFragment){
            ReminderSettingsHostFragment host = (ReminderSettingsHostFragment)prevFragment;
            host.onTimeZoneSelectionStopped();
        }
        setContentAccessible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_time_zone_list_loading);
        emptyView = (TextView) view.findViewById(R.id.wp_time_zone_emptyView);

        searchBox = (EditText) view.findViewById(R.id.wp_time_zone_searchbox);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; a pasted or deleted run of text counts as one change in
                // length.
                filterBySearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listContainer = view.findViewById(R.id.wp_time_zone_list_container);
        timeZoneList = (RecyclerView) view.findViewById(R.id.wp_time_zone_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        timeZoneList.setLayoutManager(layoutManager);
        timeZoneList.setAdapter(adapter);

        // Load before making content accessible so focus lands on a screen already in its loading
        // or loaded state.
        loadContent();
        setContentAccessible(true);
    }

    /**
     * Static accessors are used from the anonymous web service listeners.
     */
    public static ArrayList timeZonesOf(TimeZoneSelectionFragment timeZoneSelectionFragment) {
        return timeZoneSelectionFragment.availableTimeZones;
    }

    public static void setDataLoaded(TimeZoneSelectionFragment timeZoneSelectionFragment, boolean val) {
        timeZoneSelectionFragment.dataLoaded = val;
    }

    public static void displayTimeZones(TimeZoneSelectionFragment timeZoneSelectionFragment, ArrayList timeZones) {
        timeZoneSelectionFragment.setDisplayedTimeZones(timeZones);
    }

    public static void filterTimeZones(TimeZoneSelectionFragment timeZoneSelectionFragment, ArrayList timeZones) {
        timeZoneSelectionFragment.filterAvailableTimeZones(timeZones);
    }

    public static void refreshViewState(TimeZoneSelectionFragment fragment) {
        fragment.updateViewState();
    }
}
