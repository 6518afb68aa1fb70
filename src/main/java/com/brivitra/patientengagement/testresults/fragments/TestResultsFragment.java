/*
 * Shows a paged list of test results for either a patient or an encounter context. onCreate and
 * onCreateView resolve the context from the arguments and build the RecyclerView, adapter and
 * banners, then onViewCreated starts a forced fetch through refresh and loadTestResults.
 * loadTestResults picks one of three web-service paths from m_hasHappyTogether and m_isEncounter,
 * and every reply reaches handlePage, which drops stale replies by m_requestSequence, appends to
 * m_results and derives m_loadState from the next-page data. The shared fields m_results,
 * m_loadState, m_loadingOrgs and m_nextPageToken are cleared on forced fetches and pushed to the
 * adapter by updateAdapter. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reloads the list or updates the refresh banner.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.TestResultsServiceLocator;
import com.brivitra.patientengagement.testresults.interfaces.TestResultCallback;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;
import com.brivitra.patientengagement.testresults.viewadapters.TestResultsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/*
This fragment wraps the RecyclerView for the list of test results and displays
the appropriate views depending on how many pages to display and list state (error, partialDone, etc).
 */
public class TestResultsFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, TestResultCallback, IRemoteOrganizationSupport
{
    /**
     * loadTestResults refuses to start a fetch while the state is IN_PROGRESS or DONE, so
     * NOT_LOADED, ERROR and PARTIALLY_DONE are the states from which another page can be
     * requested. updateAdapter shows the post text only for DONE and flags a pending load for
     * IN_PROGRESS or PARTIALLY_DONE.
     */
    public enum LoadState2 {
        NOT_LOADED,
        ERROR,
        IN_PROGRESS,
        DONE,
        PARTIALLY_DONE,
    }

    /**
     * Argument keys: each newInstance overload stores exactly one of the two context keys plus the
     * title key, and getActiveContext reads whichever is present.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ACTIVITY_TITLE";

    /**
     * Compared verbatim in refreshReceiver against the action unwrapped from each received intent;
     * buildBroadcastFilter registers these three actions.
     */
    private static final String ACTION_COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE";
    private static final String ACTION_REFRESH_H2G_DATA = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA";
    private static final String ACTION_UPDATE_COMMUNITY_REFRESH_BANNER = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER";
    /**
     * Key of the parcelable banner info read only for ACTION_UPDATE_COMMUNITY_REFRESH_BANNER.
     */
    private static final String EXTRA_COMMUNITY_REFRESH_BANNER_INFO = "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO";

    /**
     * Both contexts are filled lazily by getActiveContext from the arguments; when only an
     * encounter is given, m_patientContext ends up pointing at the same encounter object.
     */
    @Nullable private EncounterContext m_encounterContext;
    @Nullable private PatientContext m_patientContext;
    /**
     * Taken from the arguments in onCreate, replaced in onCreateView by the organization's custom
     * string for non-encounter views, and defaulted to a resource string when still blank.
     */
    @Nullable private String m_activityTitle;

    private TestResultsAdapter m_adapter;
    private RecyclerView m_recyclerView;
    private TextView m_emptyView;
    private View m_loadingView;
    /**
     * Accumulates every page returned since the last clear; onViewCreated, onSwitchContext and
     * reload replace it with a new empty list rather than clearing it in place.
     */
    private List<TestResult> m_results = new ArrayList<>();
    private LoadState2 m_loadState = LoadState2.NOT_LOADED;
    /**
     * Trackers from the last incremental reply, sent back as the next request's lab map. It is
     * only ever reassigned, which matters because handlePage stores a fixed-size Arrays.asList
     * view here.
     */
    private List<IncrementalLoadingTracker> m_loadingOrgs = new ArrayList<>();
    /**
     * Next-page link from the last reply; resetState sets it to the empty string, which
     * fetchResultsFromUrl turns into a first-page request.
     */
    @Nullable private String m_nextPageToken;
    private IComponentHost m_componentHost;
    @Nullable private String m_postText;
    @Nullable private String m_preText;
    private View m_h2gErrorBannerContainer;
    private boolean m_isEncounter;
    private boolean m_hasHappyTogether;
    /**
     * Incremented before every request and captured by that request's listener; handlePage ignores
     * a reply whose captured value no longer matches. Starting at 1, the first request is tagged
     * 2; if a context switch sends request 3 while 2 is pending, the late reply to 2 is dropped.
     */
    private int m_requestSequence = 1;

    private View m_switcherLayout;
    @Nullable
    private IMyChartNowComponentAPI.IMyChartNowSwitcher m_switcher;

    private CommunityDataSourceRefreshView m_refreshBanner;
    /**
     * Set once a non-encounter reply reports a refreshable organization link; forced fetches clear
     * it except on a context switch into the patient view.
     */
    private boolean m_showRefreshBanner;

    /**
     * Encounter-scoped factory; only the encounter key and title go into the arguments.
     */
    public static TestResultsFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull String activityTitle) {
        TestResultsFragment result = new TestResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        arguments.putString(KEY_ACTIVITY_TITLE, activityTitle);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Patient-scoped factory; only the patient key and title go into the arguments.
     */
    public static TestResultsFragment newInstance(@NonNull PatientContext patientContext, @NonNull String activityTitle) {
        TestResultsFragment result = new TestResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putString(KEY_ACTIVITY_TITLE, activityTitle);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host is kept only when the attaching context implements IComponentHost; otherwise
        // updateTitle falls back to the activity title.
        if(context instanceof IComponentHost)
        {
            m_componentHost = (IComponentHost)context;
        }
    }

    @UiThread
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without a resolvable context this returns before reading the title or feature flag and
        // before registering the broadcast receiver.
        super.onCreate(savedInstanceState);
        @Nullable OrganizationContext activeContext = getActiveContext();
        if (activeContext == null) { return; }

        // Because getActiveContext prefers the encounter, this is true whenever an encounter
        // argument exists; onSwitchContext may later flip it.
        m_isEncounter = activeContext instanceof EncounterContext;

        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            m_activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

        IPEOrganization organization = activeContext.getOrganization();
        if (organization != null) {
            // Together with m_isEncounter this flag selects the fetch path in loadTestResults and
            // the state rule in handlePage.
            m_hasHappyTogether = organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
        }

        // Registration needs an attached context; onDestroy unregisters the same receiver the same
        // way.
        Optional.ofNullable(getContext())
                .ifPresent(this::registerReceiver);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The theme stays null unless an organization is present, and setupRecyclerView then
        // leaves the list background untouched.
        View view = inflater.inflate(R.layout.wp_testresults_list_fragment, container, false);
        @Nullable IPETheme theme = null;

        if (getActiveContext() != null && getActiveContext().getOrganization() != null) {
            theme = getActiveContext().getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        m_recyclerView = view.findViewById(R.id.wp_testreults_recyclerview);
        // Kept hidden until showRecyclerView or updateAdapter reveals it.
        m_recyclerView.setVisibility(View.GONE);
        // Runs before the title is finalised further down, so the adapter receives the title as it
        // stands after onCreate.
        setupRecyclerView(theme);

        m_emptyView = view.findViewById(R.id.wp_testresults_empty_view);
        m_emptyView.setText(R.string.wp_test_results_no_data);
        m_emptyView.setVisibility(View.GONE);
        m_loadingView = view.findViewById(R.id.wp_testresults_loading);

        m_switcherLayout = view.findViewById(R.id.wp_testresults_parent_fragment_switcher_layout);
        m_refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        // m_refreshBanner must be assigned before this call; on a freshly created fragment the
        // flag is still false, so the banner is set up and hidden.
        updateRefreshBanner();
        m_h2gErrorBannerContainer = view.findViewById(R.id.wp_testresults_h2g_error_banner_container);
        // Hidden until showH2GErrorBanner finds at least one failed organization that survives
        // filtering.
        m_h2gErrorBannerContainer.setVisibility(View.GONE);

        // Pre and post texts are handed to the adapter by updateAdapter; the post text appears
        // only once loading is DONE.
        IPEOrganization organization = getActiveContext().getOrganization();
        if (organization != null) {
            m_preText = organization.getCustomString(this.getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_PRE_TEXT);
            m_postText = organization.getCustomString(this.getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_POST_TEXT);

            // Encounter views keep the title passed in the arguments; patient views always take
            // the organization's test-results string.
            if (!m_isEncounter) {
               m_activityTitle = organization.getCustomString(this.getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS);
            }
        }

        if (StringUtils.isNullOrWhiteSpace(m_activityTitle)){
            m_activityTitle = getString(R.string.wp_test_results_activity_title);
        }

        return view;
    }

    /**
     * Returns early when detached or contextless, leaving m_adapter null, which updateAdapter then
     * skips. The base URL here is computed only for encounters, and the lab-details flag is true
     * only when the patient has the "LABDETAILS" security point.
     */
    private void setupRecyclerView(@Nullable IPETheme theme) {
        if (getContext() == null || getActiveContext() == null) { return; }

        m_recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        m_recyclerView.setLayoutManager(layoutManager);

        String baseWebServiceURL = "";
        if (m_isEncounter && m_encounterContext.getEncounter() != null) {
            baseWebServiceURL = m_encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }

        boolean encounterHasLabDetailsSecurityPoint = getActiveContext().getPatient() != null && getActiveContext().getPatient().hasSecurityPoint("LABDETAILS");
        // The adapter starts with an empty list; its items arrive later through updateItems.
        m_adapter = new TestResultsAdapter(getActiveContext(), m_encounterContext, new ArrayList<TestResult>(), baseWebServiceURL, encounterHasLabDetailsSecurityPoint, m_activityTitle, m_isEncounter);
        m_recyclerView.setAdapter(m_adapter);

        //divider for each item
        m_recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Registers this fragment as the adapter's callback target for result taps, refresh
        // requests and error messages.
        m_adapter.setListener(this);


        if (theme != null) {
            m_recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        if (m_encounterContext != null)
        {
            // With an encounter context, the switcher fragment is requested for "WB_RESULTS"; when
            // one exists it is shown and its current context is applied at once through
            // onSwitchContext, which already forces a fetch.
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null)
            {
                m_switcher = myChartNowComponentAPI.getMyChartNowSwitcherFragment(m_encounterContext, "WB_RESULTS");
                if (m_switcher != null)
                {
                    showSwitcherFragment();
                    onSwitchContext(m_switcher.getCurrentContext());
                }
            }
        } else
        {
            // Patient views have no switcher, so its container is collapsed.
            m_switcherLayout.setVisibility(View.GONE);
        }

        // This forced fetch follows any fetch just started by onSwitchContext; resetState lets it
        // proceed, and its higher sequence number makes handlePage drop the earlier reply, e.g.
        // request 2 from the switch is superseded by request 3 here.
        m_results = new ArrayList<>();
        refresh(true);
    }

    @Override
    public void onPause()
    {
        // Each start, resume, pause and stop override reports to the instrumentation callbacks
        // before delegating to super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // Title and adapter are re-pushed on every resume so they reflect any state changed while
        // paused.
        updateTitle();
        updateAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration done in onCreate.
        Optional.ofNullable(getContext())
                .ifPresent(this::unregisterReceiver);
    }

    @Override
    public void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    ////-------------------------------------------------------------
    // --->Data Loading (Fetching) ---

    private PatientContext getActiveContext() {
        // Reads each context from the arguments at most once while the field is still null. The
        // encounter wins when present; otherwise the patient context is returned, and null is
        // returned when neither argument exists.
        if (m_encounterContext == null && getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {

            m_encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        if (m_patientContext == null && getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            m_patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        if (m_patientContext == null && m_encounterContext != null) {
            m_patientContext = m_encounterContext;
        }

        return m_encounterContext != null ? m_encounterContext : m_patientContext;
    }

    /**
     * With forceFetch false no state is reset, so the call only continues paging and does nothing
     * while the state is IN_PROGRESS or DONE.
     */
    private void refresh(boolean forceFetch) {

        loadTestResults(forceFetch, false);
    }

    /**
     * Encounter views count as supporting the incremental path even without the feature flag;
     * handlePage uses this to choose between tracker-based and link-based completion.
     */
    private boolean isH2GAvailable(){

        return m_hasHappyTogether || m_isEncounter;
    }

    /**
     * A forced fetch clears paging state first. The refresh banner is hidden for ordinary
     * refreshes and for switches into the encounter view, while a switch into the patient view
     * keeps the current flag and re-applies it.
     */
    private void loadTestResults(boolean forceFetch, boolean justContextSwitched) {
        // If we are refreshing, reset the LoadState before making a new request
        if (forceFetch) {
            resetState();
            m_emptyView.setVisibility(View.GONE);
            if (!justContextSwitched) {
                m_showRefreshBanner = false;
                updateRefreshBanner();
            }
            else if (m_isEncounter) {
                m_showRefreshBanner = false;
                updateRefreshBanner();
            }
            else {
                // update banner on context-switch that arrives in global
                updateRefreshBanner();
            }
        }

        //if we are loading currently or loading is done abort our job
        if (m_loadState == LoadState2.IN_PROGRESS || m_loadState == LoadState2.DONE) { return; }

        // Otherwise, we must fetch another page with an accompanying webservice.
        m_loadState = LoadState2.IN_PROGRESS;

        // show that we are loading
        if (isResultsEmpty()) {
            // The spinner replaces the list only when nothing is shown yet, so appending later
            // pages keeps existing rows visible.
            showLoading();
        }


        // We need to tag this request with a sequence ID -- this ID gets sent with the closure then checked in 'handlePage'
        int requestSequence = ++m_requestSequence;

        // The lambda captures the sequence value computed just above, not the field, so a later
        // request cannot change what this reply is checked against.
        OnWebServiceCompleteListener<TestResultListResponse> listener = response -> onPageLoaded(requestSequence, response);
        OnWebServiceErrorListener errorListener = this::onLoadFailed;

        // Encounter views always use the encounter service, whether or not the feature is on;
        // patient views use the incremental service with the feature and link-based paging without
        // it. Trackers are copied into an array for the request.
        if (m_hasHappyTogether){
            if (m_isEncounter){
                fetchEncounterResults(m_encounterContext, m_loadingOrgs.toArray(new IncrementalLoadingTracker[m_loadingOrgs.size()]), listener, errorListener);
            }
            else {
                fetchPatientResults(getActiveContext(), m_loadingOrgs.toArray(new IncrementalLoadingTracker[m_loadingOrgs.size()]), listener, errorListener);
            }
        }
        else if (m_isEncounter) {
            fetchEncounterResults(m_encounterContext, m_loadingOrgs.toArray(new IncrementalLoadingTracker[m_loadingOrgs.size()]), listener, errorListener);
        }
        else {
            fetchResultsFromUrl(getActiveContext(), m_nextPageToken, listener, errorListener);
        }
    }

    /**
     * CSN and UCI stay null when the context has no encounter; both are passed to the service
     * factory and again as request parameters. Completion goes through deliverServiceResponse so
     * the reply carries the service's failed organizations.
     */
    private void fetchEncounterResults(EncounterContext context, IncrementalLoadingTracker[] loadingOrgs, OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener) {
        String encounterCSN = null;
        String encounterUCI = null;
        IPEEncounter encounter = context.getEncounter();
        if (encounter != null) {
            encounterCSN = encounter.getIdentifier();
            encounterUCI = encounter.getUniversalIdentifier();
        }

        WebService getTestResults = (WebService) TestResultsServiceLocator
                .getProvider()
                .createEncounterTestListService(context, loadingOrgs, true, encounterCSN, encounterUCI, true);

        getTestResults
                .addParameter("NowEncounterCSN", encounterCSN)
                .addParameter("NowEncounterUCI", encounterUCI)
                .addParameter("nextLabMaps", loadingOrgs)
                .addParameter("showExternal", true)
                .setCompleteListener(response -> deliverServiceResponse(getTestResults, listener, (TestResultListResponse) response))
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * Copies only the failed-organization list onto the reply before forwarding; unlike the
     * patient variant it does not copy the refreshable-link flag.
     */
    private static void deliverServiceResponse(@NonNull WebService webService, @NonNull OnWebServiceCompleteListener listener, @NonNull TestResultListResponse response) {
        List<PEOrganizationInfo> webServiceFailedOrgs = webService.getFailedOrganizations();
        response.setFailedOrgs(webServiceFailedOrgs);
        listener.onWebServiceComplete(response);
    }

    /**
     * Sends the current trackers as the lab map and routes completion through
     * deliverServiceResponseWithLinks.
     */
    private void fetchPatientResults(PatientContext context, IncrementalLoadingTracker[] loadingOrgs, OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener) {
        WebService patientResultsWebService = (WebService) TestResultsServiceLocator.getProvider()
                .createIncrementalTestListService(context, loadingOrgs, true, true);

        patientResultsWebService
                .addParameter("nextLabMaps", loadingOrgs)
                .addParameter("showExternal", true)
                .setCompleteListener(response -> deliverServiceResponseWithLinks(patientResultsWebService, listener, (TestResultListResponse) response))
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * Also copies the refreshable-link flag, which handlePage uses to turn on the refresh banner
     * for patient views.
     */
    private static void deliverServiceResponseWithLinks(WebService webservice, OnWebServiceCompleteListener listener, TestResultListResponse response) {
        response.setFailedOrgs(webservice.getFailedOrganizations());
        response.setHasRefreshableOrganizationLink(webservice.hasRefreshableOrganizationLink());
        listener.onWebServiceComplete(response);
    }

    //loads the next page of test results by appending the next page link to the service url
    private void fetchResultsFromUrl(PatientContext context,
                                     @Nullable String url,
                                     OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener
    ) {

        // The listeners are attached directly, so replies on this path carry no failed
        // organizations from the service. When the created service is not a WebService, its URL is
        // left unchanged.
        IWebService testResultsWebService = TestResultsServiceLocator.getProvider()
                .createTestListService(context)
                .setCompleteListener(listener)
                .setErrorListener(errorListener);

        // A missing next page link is sent as the constant string "(null)".
        if (testResultsWebService instanceof WebService) {
            WebService notNullOrEmptyLineOfWork = (WebService) testResultsWebService;
            // With a null or blank link the suffix is "(null)"; with a link such as "abc" the
            // suffix is "abc", appended to the service's own URL.
            String requestAddress = notNullOrEmptyLineOfWork.getUrl() + (StringUtils.isNullOrWhiteSpace(url) ? "(null)" : url);
            notNullOrEmptyLineOfWork.setUrl(requestAddress);
        }

        testResultsWebService.run();
    }

    //method to process test results returned from each page call
    private void handlePage(@NonNull TestResultListResponse response, int requestSequence) {

        //let the most recent valid request handle its test results
        if (requestSequence != m_requestSequence) { return; }

        // Check getContext()
        // If the the person unloads the fragment while we are waiting for a webservice,
        // The WebService could come back, but the fragment might not be attached anymore
        if (getContext() == null) { return; }

        // Reached only for the current request while attached; the loading spinner gives way to
        // the list.
        showRecyclerView();

        //this get next link is used to determine if there are more lab results to grab if this is from the global lab
        m_nextPageToken = response.getNextLabLink();

        // On the tracker path the reply's trackers replace the old ones and hasMorePages decides:
        // one tracker with an empty next item ID gives DONE, one with a non-empty ID gives
        // PARTIALLY_DONE. On the other path trackers are cleared and only an exactly empty next
        // link gives DONE.
        if (isH2GAvailable()) {

            List<IncrementalLoadingTracker> nextLabMaps = Arrays.asList(response.getNextLabMap());
            m_loadingOrgs = nextLabMaps;
            m_loadState = !hasMorePages() ? LoadState2.DONE : LoadState2.PARTIALLY_DONE;
        }
        else {
            m_loadingOrgs = new ArrayList<>();
            m_loadState = m_nextPageToken.equals("") ? LoadState2.DONE : LoadState2.PARTIALLY_DONE;
        }

        // Wraps the reply's array without copying; addAll below copies the elements into
        // m_results.
        List<TestResult> testResults = Arrays.asList(response.getTestResults());

        // Only patient views, and only the first reply reporting a refreshable link, turn the
        // banner on.
        if (!m_isEncounter && !m_showRefreshBanner && response.hasRefreshableOrganizationLink()){
            m_showRefreshBanner = true;
            updateRefreshBanner();
        }

        // add these results to our own result list then tell the adapter to reload
        // Use this to have each fetch add to the last one.
        m_results.addAll(testResults);

        // The adapter is updated only when there is at least one result in total; with none, the
        // empty view is shown instead.
        if (m_results.isEmpty()) {
            m_emptyView.setVisibility(View.VISIBLE);
        } else {
            m_emptyView.setVisibility(View.GONE);
            updateAdapter();
        }

        // Show the H2G banner
        showH2GErrorBanner(response.getFailedOrgs());
    }

    /**
     * Bridges the listener's argument order to handlePage's.
     */
    private void onPageLoaded(int requestSequence, TestResultListResponse response) {
        handlePage(response, requestSequence);
    }

    /**
     * The exception is not inspected; showServerError sets ERROR, which lets a later non-forced
     * refresh try again.
     */
    private void onLoadFailed(WebServiceFailedException e) {
        showServerError();
    }

    ///--- Data Loading helpers

    private void showSwitcherFragment()
    {
        // Uses the child fragment manager so the switcher's lifetime follows this fragment,
        // replacing whatever the switcher container held.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_testresults_parent_fragment_switcher_layout, m_switcher.getFragment());
        transaction.commit();
    }

    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext)
    {
        // The switcher decides the view type; the list is emptied and pushed to the adapter before
        // a forced fetch marked as a context switch, which affects only the refresh banner
        // handling.
        m_isEncounter = (switcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter);
        m_results = new ArrayList<>();
        updateAdapter();
        loadTestResults(true, true);
    }

    // Alert user of server failure
    private void showServerError() {
        // Skipped when detached; otherwise the list stays visible with whatever has loaded, and
        // ERROR unblocks further fetch attempts.
        if (getContext() == null) { return; }

        showRecyclerView();
        m_loadState = LoadState2.ERROR;
        ToastUtil.makeGenericServerErrorText(getContext(), Toast.LENGTH_LONG).show();
    }

    // Reset things to their empty state
    private void resetState() {
        // Does not clear m_results; callers that need an empty list replace it themselves. The
        // error banner is hidden here, the only place it is hidden after showH2GErrorBanner
        // reveals it.
        m_loadState = LoadState2.NOT_LOADED;
        m_nextPageToken = "";
        m_loadingOrgs = new ArrayList<>();
        m_h2gErrorBannerContainer.setVisibility(View.GONE);
    }


    ///Alert helpers
    private boolean isResultsEmpty() {

        // Used only to decide whether the loading spinner should cover the list.
        return m_results.size() == 0;
    }

    ///Loading Helpers

    private boolean hasMorePages() {
        // no loading trackers
        if (m_loadingOrgs.size() == 0) {
            // No trackers counts as more to load, so an empty lab map leaves the state
            // PARTIALLY_DONE. A single tracker is judged by its next item ID, while several are
            // judged by isDone: with two trackers, one done and one not, this returns true.
            return true;
        }

        // single page, check if nextPage is empty
        if (m_loadingOrgs.size() == 1) {
            //if there is a next item, then the single page has more to load
            return !m_loadingOrgs.get(0).getNextItemID().equals("");
        }

        // we have several loads going on at once
        for (IncrementalLoadingTracker lw : m_loadingOrgs) {
            //a single page still has more to load
            if (!lw.isDone()) return true;
        }

        // Reached only when there are at least two trackers and all report done.
        return false;

    }

    /**
     * Clears the list and the adapter before a forced fetch, so stale rows vanish while the first
     * page loads.
     */
    private void reload() {
        m_results = new ArrayList<>();
        updateAdapter();
        refresh(true);
    }


    /////--------Display helpers

    private void showRecyclerView() {
        // Shows the list and hides the spinner.
        m_loadingView.setVisibility(View.GONE);
        m_recyclerView.setVisibility(View.VISIBLE);
    }

    // show loading screen
    private void showLoading() {
        // Shows the spinner and hides the list.
        m_recyclerView.setVisibility(View.GONE);
        m_loadingView.setVisibility(View.VISIBLE);
    }

    // shows the H2G data source alert for a test result
    @Override
    public void onResultSelected(@NonNull TestResult testResult) {
        //show H2G alert
        List<PEOrganizationInfo> organizationInfoList = new ArrayList<>();
        // The data-source dialog is built for the single organization of the tapped result and
        // shown through the fragment manager only while one is available, so a tap after detaching
        // shows nothing.
        organizationInfoList.add(testResult.getOrganization().toPEOrganizationInfo());
        DialogFragment H2GDataSourceAlert = H2GDataSourceFragment.newInstance(organizationInfoList, testResult.getName(), true);

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            H2GDataSourceAlert.show(fragmentManager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ORG_ALERT");
        }
    }

    private void updateTitle() {
        // A component host takes precedence; the activity title is used only when there is none.
        if (m_componentHost != null) {
            m_componentHost.setComponentTitle(m_activityTitle);
        }
        else if (getActivity() != null) {
            getActivity().setTitle(m_activityTitle);
        }
    }

    private void showH2GErrorBanner(List<PEOrganizationInfo> failedOrganizations) {
        // Only organizations that survive filterFailedOrgs cause the banner to show, but the tap
        // handler opens the popup with the full unfiltered list.
        if (filterFailedOrgs(failedOrganizations).size() == 0) {
            return;
        }
        m_h2gErrorBannerContainer.setVisibility(View.VISIBLE);
        TextView h2gErrorBanner = m_h2gErrorBannerContainer.findViewById(R.id.wp_testresults_h2g_error_banner);
        h2gErrorBanner.setText(getString(R.string.wp_test_results_h2g_error));
        // The click listener is registered through the instrumentation wrapper, so taps are
        // reported as well as handled.
        InstrumentationCallbacks.setOnClickListenerCalled(m_h2gErrorBannerContainer, view -> showH2GErrorPopup(failedOrganizations, view));
        // In right-to-left layouts the text is aligned to the end edge via gravity.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            h2gErrorBanner.setGravity(Gravity.END);
            h2gErrorBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    // Filters out organizations that successfully reloaded the bulk webservice again.
    // Retains the ones that have truly failed.
    @NonNull
    private List<PEOrganizationInfo> filterFailedOrgs(List<PEOrganizationInfo> allFailedOrgs) {
        // Returns an empty list for null or empty input and also when there are no trackers, so
        // replies on the link-based path never produce a banner. Otherwise organizations whose
        // tracker is done are removed: failed A and B with A done and B not gives [B].
        List<PEOrganizationInfo> result = new ArrayList<>();
        if (allFailedOrgs == null || allFailedOrgs.size() == 0 || m_loadingOrgs.size() == 0) {
            return result;
        }

        //get all the orgs in loadingOrgs that are done loading
        Set<String> failedOrgsInLoadingOrgs = new HashSet<>();
        for (IncrementalLoadingTracker ilTracker : m_loadingOrgs) {
            if (ilTracker.isDone()) {
                failedOrgsInLoadingOrgs.add(ilTracker.getOrganizationInfo().getOrganizationID());
            }
        }

        //filter out the orgs that successfully reloaded
        for (PEOrganizationInfo failedOrg: allFailedOrgs) {
            if (!failedOrgsInLoadingOrgs.contains(failedOrg.getOrganizationID())) {
                result.add(failedOrg);
            }
        }
        return result;
    }

    private void showH2GErrorPopup(List<PEOrganizationInfo> failedOrganizations, View v) {
        // The popup component is looked up on each tap, and the dialog is titled with the
        // test-results error popup string.
        IH2GOrgPopupComponentAPI h2gOrgPopupComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);

        DialogFragment h2gErrorPopup = h2gOrgPopupComponentAPI.getH2gErrorPopup(failedOrganizations, getString(R.string.wp_test_results_h2g_error_popup_title));
        FragmentManager fragmentManager = getFragmentManager();
        // Shown only while a fragment manager is available.
        if (fragmentManager != null) {
            h2gErrorPopup.show(fragmentManager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ERROR_ALERT");
        }
    }

    @Override
    public boolean launchesH2GContextLocally()
    {
        // Both overrides return constant true regardless of state.
        return true;
    }
    @Override
    public boolean supportsH2GLaunchContext()
    {
        return true;
    }

    /**
     * Makes the list visible and recomputes the base URL from the current view type, using the
     * encounter's URL for encounters and the patient's otherwise. It does nothing further when
     * setupRecyclerView returned before creating the adapter.
     */
    private void updateAdapter() {
        m_recyclerView.setVisibility(View.VISIBLE);

        String baseWebServiceUrl = "";
        if (m_isEncounter && m_encounterContext.getEncounter() != null) {
            baseWebServiceUrl = m_encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        } else if (!m_isEncounter && getActiveContext().getPatient() != null) {
            baseWebServiceUrl = getActiveContext().getPatient().getWebServiceUrl(UrlType.Interconnect);
        }

        if (m_adapter != null) {
            // The post text is passed only when DONE, and the pending-load flag is true for
            // IN_PROGRESS or PARTIALLY_DONE.
            m_adapter.updateItems(m_preText, m_loadState != LoadState2.DONE ? null : m_postText, m_results, m_loadState == LoadState2.IN_PROGRESS || m_loadState == LoadState2.PARTIALLY_DONE, baseWebServiceUrl, m_isEncounter);
        }
    }

    /**
     * Static entry point used by refreshReceiver; reloads the list from the first page.
     */
    public static void onCommunityConnectionUpdate(@NonNull TestResultsFragment fragment) {
        fragment.reload();
    }

    /**
     * Static entry point used by refreshReceiver after it resets the banner.
     */
    public static void onRefreshH2GData(@NonNull TestResultsFragment fragment) {
        fragment.updateRefreshBanner();
    }

    private void updateRefreshBanner() {
        IH2GManageMyAccountComponentAPI H2GComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);

        // The tap handler is wired once, capturing the component API looked up on that first call.
        if (!m_refreshBanner.isBannerSetup()) {
            m_refreshBanner.setupBanner(() -> launchCommunityRefresh(H2GComponentAPI));
        }

        // When the banner is wanted and the API can load asynchronously, only a status request is
        // made and the banner is revealed later by the ACTION_UPDATE_COMMUNITY_REFRESH_BANNER
        // broadcast. Otherwise it is shown directly, and with no API its visibility is left
        // unchanged.
        if (m_showRefreshBanner) {
            if (H2GComponentAPI != null) {
                if (H2GComponentAPI.canAsynLoadingExternalData()) {
                    H2GComponentAPI.setFeatureIsCurrentlyCheckingStatus("47");
                    H2GComponentAPI.launchCommunityLoadingStatusRequest(getContext());
                } else {
                    m_refreshBanner.updateBannerText();
                    m_refreshBanner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            m_refreshBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshRequested() {
        refresh(false);
    }

    private void launchCommunityRefresh(@Nullable IH2GManageMyAccountComponentAPI H2GManageMyAccountComponentAPI) {
        // Starts the community refresh screen for the test-result context only when the API exists
        // and returns an intent.
        if (H2GManageMyAccountComponentAPI != null) {
            Intent testRefreshIntent = H2GManageMyAccountComponentAPI.getCommunityRefreshActivityIntent(getActiveContext(), getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.TESTRESULT);
            if (testRefreshIntent != null) {
                startActivity(testRefreshIntent);
            }
        }
    }

    private void registerReceiver(@NonNull Context context) {
        // Listens locally for the three actions built by buildBroadcastFilter.
        BroadcastManager.registerLocalReceiver(context, refreshReceiver, buildBroadcastFilter());
    }

    private void unregisterReceiver(@NonNull Context context) {
        // Must receive the same receiver instance that was registered.
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    /**
     * Connection updates reload the whole list. H2G data refreshes reset the banner before
     * re-evaluating it, and banner-info updates show the banner only when the extra is present and
     * the banner is currently wanted. Other actions fall through and are ignored.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            switch (action) {
                case ACTION_COMMUNITY_CONNECTION_UPDATE:
                    onCommunityConnectionUpdate(TestResultsFragment.this);
                    break;
                case ACTION_REFRESH_H2G_DATA:
                    m_refreshBanner.resetBanner();
                    onRefreshH2GData(TestResultsFragment.this);
                    break;
                case ACTION_UPDATE_COMMUNITY_REFRESH_BANNER:
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshBannerInfo = IntentCompat.getParcelableExtra(intent, EXTRA_COMMUNITY_REFRESH_BANNER_INFO, CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    if (refreshBannerInfo != null && m_showRefreshBanner) {
                        m_refreshBanner.updateBannerText(refreshBannerInfo);
                        m_refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private IntentFilter buildBroadcastFilter() {
        // The list holds the same three actions that refreshReceiver handles.
        List<String> actions = new ArrayList<>();

        actions.add(ACTION_COMMUNITY_CONNECTION_UPDATE);
        actions.add(ACTION_REFRESH_H2G_DATA);
        actions.add(ACTION_UPDATE_COMMUNITY_REFRESH_BANNER);

        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    @Override
    public void onErrorMessage(String message) {
        // Builds an alert carrying the message with an OK button and shows it without a tag, only
        // while a fragment manager is available.
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getContext(), ContextProvider.get().getContext(), null, message, true);
        alert.addOKButton(getContext(), null);

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            alert.show(fragmentManager, null);
        }
    }
}
