/*
 * Shows a paged list of test result headers and fetches more pages through one of two request
 * paths, chosen once in onCreate: an XML request to the 2017 service that sends back
 * per-organization trackers, or an older list request keyed by a next-link string. Both success
 * callbacks append to the testResults list that the adapter wraps, set loaded, refresh the UI and
 * then clear isLoading. loadData starts a fetch only when it can switch isLoading from false to
 * true. Retained state carries the list, both paging cursors and the scroll position across
 * recreation, so initialize can skip the first fetch. A banner lists organizations that no done
 * tracker covers.
 */
package epic.mychart.android.library.testresults;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.IncrementalLoader;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.GrowableListView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LoadMoreScrollListener;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TestResultsActivity extends TitledMyChartActivity implements IncrementalLoader {
    private TestResultsAdapter adapter;
    private GrowableListView listView;
    private ArrayList<TestResultHeader> testResults;
    private View loadingView;
    /**
     * Set by loadData before a fetch and cleared at the end of each success callback;
     * getLoadingFlag hands out this same object.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Paging cursor for the older request path: the first request sends "-1", each page replaces
     * it with the NextLabLink extra, and a null or empty value ends paging.
     */
    private String nextLink = "-1";

    /**
     * Taken from ViewState and applied in setupViews, so a recreated list reopens at the same row
     * and pixel offset; both stay 0 when nothing was restored.
     */
    private int scrollPosition;
    private int scrollOffset;
    /**
     * True only after handleRetainedObject accepted a non-null result list; initialize then skips
     * the first fetch, and isDataLoaded counts the data as present.
     */
    private boolean restored;
    private boolean loaded;
    /**
     * Read once in onCreate; it picks the request path in fetchNextPage and the end-of-list test
     * in requestMoreIfNeeded.
     */
    private boolean useH2G;

    /**
     * Per-organization paging state from the last H2G response. It is written back into the next
     * request and is null before the first H2G page arrives.
     */
    private List<IncrementalLoadingTracker> trackers;
    /**
     * Organizations from the last H2G response. Each page replaces this list rather than adding to
     * it, and showErrorBanner filters it.
     */
    private List<OrganizationInfo> organizations = new ArrayList<>();

    /**
     * Create an intent that will allow navigation to the TestResultsActivity screen. If the LABS security point is
     * not available, this will return null.
     * @param context The context from which the intent will be created.
     * @param alert The alert to open the test results for.
     * @return Intent object
     */
    public static Intent createIntent(Context context, AbstractAlert alert) {
        // The alert's patient index serves as the thread ID for the LABS security point check.
        return createIntent(context, alert.getPatientIndex());
    }


    /**
     * Create an intent that will allow navigation to the TestResultsActivity screen. If the LABS security point is
     * not available, this will return null.
     * @param context The context from which the intent will be created.
     * @param threadId An integer denoting the ID of this thread.
     * @return Intent object
     */
    public static Intent createIntent(Context context, int threadId) {
        // If the LABS security point is not set, we should not continue to this screen.
        if (!AppConfig.hasSecurityPoint("LABS", threadId)) {
            // Callers must be ready for a null intent here.
            return null;
        }

        // The intent carries no extras, because the screen fetches its own data.
        Intent intent = new Intent(context, TestResultsActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a list that is already set; otherwise it starts an empty list with room for 25
        // headers.
        if (testResults == null) {
            testResults = new ArrayList<>(25);
        }
        useH2G = AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_tes_test_results;
    }

    @Override
    public void initialize() {
        // The views and adapter must exist before loadData, because the fetch callbacks refresh
        // them through updateUi.
        setupViews();
        // Retained results are shown as they are; otherwise the first page is fetched here.
        if (!restored) {
            loadData();
        }
    }

    @Override
    public boolean isContentAvailable() {
        // Content counts as available once a page has arrived or retained results were restored.
        return isDataLoaded();
    }

    @Override
    public boolean isContentLoaded() {
        // Loaded means showContent has hidden the loading overlay; this stays false until
        // setupViews has inflated that overlay.
        return loadingView != null && loadingView.getVisibility() == View.GONE;
    }

    @Override
    public void onContentReady() {
        updateUi();
    }

    @Override
    public void onContentUnavailable() {
        // The first page is still loading; its callback updates the UI.
    }

    @Override
    public AtomicBoolean getLoadingFlag() {
        // Returns the same flag that loadData tests and the success callbacks clear.
        return isLoading;
    }

    @Override
    public void onLoadMoreFinished() {
    }

    @Override
    public void fetchNextPage() {
        if (useH2G) {
            // H2G path: the response is a DataPayload whose message holds a GetTestResultsResponse
            // element and whose items are the organizations.
            CustomAsyncTask request = new CustomAsyncTask<>(new XmlStreamWriter<DataPayload>() {
                @Override
                public void writeXml(DataPayload response) {
                    final GetTestResultsResponse result = XmlUtils.parseElement(response.getMessage(),
                            "GetTestResultsResponse", GetTestResultsResponse.class);

                    // Results are appended, while organizations and trackers are replaced. The
                    // next request therefore resumes each organization from its latest tracker.
                    TestResultsActivity.this.organizations = response.getItems();
                    testResults.addAll(result.getResults().getItems());
                    trackers = result.getTrackers();
                    loaded = true;

                    // The flag is cleared only after updateUi, which also lets requestMoreIfNeeded
                    // mark the list done.
                    updateUi();
                    isLoading.set(false);
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    handleError(error, true);
                }
            });
            request.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            try {
                request.setShowProgress(false);
                request.setResponseClass(DataPayload.class);

                // Each request built here sends showExternal as true.
                request.executeXmlRequest("TestResults/List", buildTestResultsRequest(true), AppConfig.getRequestConfig());
            } catch (IOException e) {
                // An IOException while building the request body goes to handleError in the same
                // way as a service error.
                ServiceResponse error = new ServiceResponse();
                error.setException(e);

                handleError(error, true);
            }
        } else {
            // Older path: nextLink is the only request parameter, and the reply is parsed into
            // TestResultHeader objects.
            final CustomAsyncTask request = new CustomAsyncTask<>(this,
                    new XmlStreamWriter<ObjectContainer>() {
                @Override
                public void writeXml(ObjectContainer response) {
                    testResults.addAll(response.getObjectList());
                    // When NextLabLink is null or empty, the next requestMoreIfNeeded call stops
                    // paging.
                    nextLink = (String) response.getExtraElements().get("NextLabLink");
                    loaded = true;

                    updateUi();
                    isLoading.set(false);
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    handleError(error, true);
                }
            });
            request.setShowProgress(false);
            request.executeForList("testList", new String[]{nextLink}, TestResultHeader.class, "Test");
        }
    }

    /**
     * Builds the GetTestResultsRequest body: a nextLabMaps element with one
     * IncrementalLoadingTracker per stored tracker, each holding the organization's ID, name and
     * external flag plus the next item ID and done flag, followed by showExternal. When trackers
     * is null, as before the first H2G page, nextLabMaps is written empty.
     */
    private String buildTestResultsRequest(boolean showExternal) throws IOException {
        XmlWriter xmlBuilder = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlBuilder.startDocumentUtf8();
        xmlBuilder.startTag("GetTestResultsRequest");
        xmlBuilder.startTag("nextLabMaps");

        if (this.trackers != null) {
            for (IncrementalLoadingTracker tracker : this.trackers) {
                xmlBuilder.startTag("IncrementalLoadingTracker");

                xmlBuilder.startTag("Organization");
                xmlBuilder.writeElement("OrganizationID", tracker.getOrganization().getOrganizationID());
                xmlBuilder.writeElement("OrganizationName", tracker.getOrganization().getOrganizationName());
                xmlBuilder.writeElement("IsExternal", String.valueOf(tracker.getOrganization().isExternal()));
                xmlBuilder.endTag("Organization");

                xmlBuilder.writeElement("NextItemID", tracker.getNextItemId());
                xmlBuilder.writeElement("Done", String.valueOf(tracker.isDone()));

                xmlBuilder.endTag("IncrementalLoadingTracker");
            }
        }
        xmlBuilder.endTag("nextLabMaps");

        xmlBuilder.writeElement("showExternal", Boolean.toString(showExternal));
        xmlBuilder.endTag("GetTestResultsRequest");
        xmlBuilder.endDocument();

        return xmlBuilder.toString();
    }


    /**
     * Marks the list done so it stops asking for pages. On the H2G path this happens when no
     * tracker is pending, otherwise when nextLink is null or empty. Example: with tracker A done
     * and B not done, paging continues; once B reports done, setDoneLoading is called.
     */
    private void requestMoreIfNeeded() {
        if (useH2G) {
            if (!this.hasPendingTrackers()) {
                this.listView.setDoneLoading();
            }
        } else {
            if (nextLink == null || nextLink.length() == 0) {
                this.listView.setDoneLoading();
            }
        }
    }

    private boolean hasPendingTrackers() {
        // Null means no H2G page has arrived yet, so more is pending. An empty list has nothing
        // pending and returns false.
        if (this.trackers == null) {
            return true;
        } else {
            for (IncrementalLoadingTracker tracker : this.trackers) {
                if (!tracker.isDone()) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void loadData() {
        // The atomic switch means a call made while a fetch is running does nothing.
        if (isLoading.compareAndSet(false, true)) {
            fetchNextPage();
        }
    }

    @Override
    public Object getRetainedState() {
        ViewState viewState = new ViewState();
        // The live list object is stored as is, so the next instance keeps appending to the same
        // headers.
        viewState.testResults = testResults;
        viewState.nextLink = nextLink;
        viewState.trackers = this.trackers;

        // Saves the first visible row and its view's top offset. Without a list view or any child
        // rows, both values are 0.
        viewState.firstVisiblePosition = listView != null ? listView.getFirstVisiblePosition() : 0;
        View firstChild = listView != null ? listView.getChildAt(0) : null;
        viewState.topOffset = firstChild != null ? firstChild.getTop() : 0;

        return viewState;
    }

    @Override
    public boolean handleRetainedObject(Object savedInstanceState) {
        // Anything other than a ViewState is ignored and leaves restored false.
        if (savedInstanceState != null && savedInstanceState instanceof ViewState) {
            ViewState viewState = (ViewState)savedInstanceState;
            testResults = viewState.testResults;
            // A null result list counts as nothing restored, so none of the other values are taken
            // and initialize fetches the first page.
            if (testResults != null) {
                nextLink = viewState.nextLink;
                scrollPosition = viewState.firstVisiblePosition;
                scrollOffset = viewState.topOffset;
                restored = true;
                this.trackers = viewState.trackers;
            }
        }
        return restored;
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        setTitle(BaseFeatureType.TEST_RESULTS_LIST.getName(this));

        ViewGroup group = (ViewGroup)findViewById(R.id.wp_testresults_root);
        LayoutInflater inflater = getLayoutInflater();
        // With a parent given, inflate attaches the loading layout to group and returns group, so
        // the container is looked up beneath it.
        View root = inflater.inflate(R.layout.wp_loading_dialog, group);
        loadingView = root.findViewById(R.id.Loading_Container);
        group.setBackgroundColor(ThemeColors.getBackgroundColor());

        // The adapter wraps the same list object that the callbacks append to, so
        // notifyDataSetChanged is enough to show new pages.
        adapter = new TestResultsAdapter(this, testResults);
        listView = (GrowableListView)findViewById(R.id.wp_testresults_results_list);

        listView.setEmptyView(findViewById(R.id.wp_testresults_empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into testResults, the list
                // behind the adapter.
                final TestResultHeader header = TestResultsActivity.this.testResults.get(position);
                if (canOpenDetails(header)) {
                    final Intent intent = new Intent(TestResultsActivity.this, TestResultDetailActivity.class);

                    // The header is marked read and alerts are refreshed before the detail screen
                    // opens. Its ID, organization and name travel as extras.
                    header.setRead(true);
                    AlertManager.getInstance().refreshAll(TestResultsActivity.this);

                    intent.putExtra("id", header.getId());
                    intent.putExtra("fromOrganization", header.getOrganization());
                    intent.putExtra("testResultName", header.getName());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        listView.setAdapter(adapter);
        // Whether rows are clickable follows only the LABDETAILS security point.
        listView.setClickable(AppConfig.hasSecurityPoint("LABDETAILS"));
        // Scrolls to the restored row and offset, or to the top with the default 0 and 0.
        listView.setSelectionFromTop(scrollPosition, scrollOffset);

        // A restored list that had already reached its end is marked done right away.
        requestMoreIfNeeded();
    }

    private void updateUi() {
        // The banner is drawn first, then the list is refreshed, then the paging state is checked
        // against the newest trackers or link.
        showErrorBanner();
        refreshList();
        requestMoreIfNeeded();
    }

    private boolean isDataLoaded() {
        return restored || loaded;
    }

    /**
     * Restricted results never open. Others open with the LABDETAILS security point, or without it
     * when their organization is external. Example: unrestricted, no LABDETAILS, external
     * organization opens; the same with a null organization does not.
     */
    private boolean canOpenDetails(TestResultHeader header) {
        if (header.isRestricted()) {
            return false;
        }

        if (AppConfig.hasSecurityPoint("LABDETAILS")) {
            return true;
        }

        if (header.getOrganization() != null && header.getOrganization().isExternal()) {
            return true;
        }

        return false;
    }

    /**
     * Refreshes the list of test results.
     */
    protected void refreshList() {
        adapter.notifyDataSetChanged();
        showContent();
    }


    private void showContent() {
        loadingView.setVisibility(View.GONE);
        // The parent view is optional in the layout, hence the null check.
        View parent = (View)findViewById(R.id.wp_testresults_parent);
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorBanner() {
        List<OrganizationInfo> filteredOrgs = filterOrganizations(this.organizations);
        LinearLayout errorBannerContainer = (LinearLayout)findViewById(R.id.wp_tr_h2g_error_banner_container);
        // Without organizations, or when all are done, the banner is hidden.
        if (filteredOrgs.size() == 0) {
            errorBannerContainer.setVisibility(View.GONE);
            return;
        }

        TextView errorBanner = (TextView)findViewById(R.id.wp_tr_h2g_error_banner);
        // A final reference for the click listener, which opens a popup listing the same
        // organizations as the banner.
        final List<OrganizationInfo> filtered = filteredOrgs;
        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBanner.setText(getString(R.string.wp_community_tr_error));

        errorBannerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.wp_community_tr_popup_title);
                CommunityDataSourceFragment.newInstance(filtered, title).show(getSupportFragmentManager(), "OrganizationInfoPopup");
            }
        });

        // In right-to-left layouts the banner text is aligned by gravity to the right.
        if (this.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            errorBanner.setGravity(Gravity.RIGHT);
            errorBanner.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * Returns the organizations whose IDs match no done tracker. Null or empty input gives a new
     * empty list, and with no trackers the input list itself is returned. Example: organizations
     * A, B and C with trackers A done and B pending give B and C, since C has no tracker.
     */
    private List<OrganizationInfo> filterOrganizations(List<OrganizationInfo> allOrgs) {
        List<OrganizationInfo> filteredOrgs = new ArrayList<>();
        List<String> finishedOrgIds = new ArrayList<>();
        if (allOrgs == null || allOrgs.size() == 0) {
            return filteredOrgs;
        }

        if (this.trackers == null || this.trackers.size() == 0) {
            return allOrgs;
        }

        for (IncrementalLoadingTracker tracker : this.trackers) {
            if (tracker.isDone()) {
                finishedOrgIds.add(tracker.getOrganization().getOrganizationID());
            }
        }

        for (OrganizationInfo org : allOrgs) {
            if (!finishedOrgIds.contains(org.getOrganizationID())) {
                filteredOrgs.add(org);
            }
        }

        return filteredOrgs;
    }

    /**
     * Holds everything handed between instances by getRetainedState and handleRetainedObject: the
     * shared result list, both paging cursors and the scroll position.
     */
    static class ViewState {
        ArrayList<TestResultHeader> testResults;
        String nextLink;

        int firstVisiblePosition;
        int topOffset;

        List<IncrementalLoadingTracker> trackers;

        private ViewState() {
        }
    }
}
