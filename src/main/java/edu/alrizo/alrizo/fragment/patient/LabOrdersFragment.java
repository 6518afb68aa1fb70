/*
 * Shows the current patient's lab orders in a RecyclerView, one OrdersCell per OrdersSummary, and
 * loads further pages as the user scrolls. loadData starts a first-page request. onRequestSuccess
 * stores the paging state (loadKey, hasMore, oldestDate), adds the orders to summaries and
 * rebuilds cells for the adapter. The nested LazyLoadScrollListener2 sends the same request with
 * the stored loadKey and appends the next page. A search filters the in-memory summaries through
 * filterSearchList and showCells, and the pull-to-refresh control is switched on or off as
 * loading, searching and error states change.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.EmrRequest;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.LabOrderActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.LabOrdersAdapter;
import edu.alrizo.alrizo.control.CustomSearchView;
import edu.alrizo.alrizo.control.EndlessRecyclerViewScrollListener;
import edu.alrizo.alrizo.fragment.base.BaseSearchablePatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.OrdersCell;
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.request.patient.OrdersRequest;
import edu.alrizo.alrizo.model.response.patient.FormatForSharingResponse;
import edu.alrizo.alrizo.model.response.patient.OrdersResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the patient's lab orders, with searching and lazy loading of further pages.
 */
public class LabOrdersFragment extends BaseSearchablePatientFragment<OrdersResponse> implements RecyclerViewAdapter.ItemClickListener<OrdersCell> {

    /**
     * Load key sent with a first-page request; resetState puts loadKey back to this value, so a
     * full reload starts paging from the beginning again.
     */
    public final String lazyKey = "lazy";

    /**
     * Rows currently handed to the adapter. It holds either real order rows or a single LOADING or
     * EMPTY placeholder, with a LAZY_LOADING row appended while a page is being fetched.
     */
    public List<OrdersCell> cells = new ArrayList<>();
    /**
     * Every order loaded so far, across all pages. filterSearchList uses it as its source, and
     * makeCells rebuilds the unfiltered rows from it.
     */
    public List<OrdersSummary> summaries = new ArrayList<>();
    /**
     * While true, onLoadMore ignores one trigger and clears the flag. resetState sets it and
     * loadData clears it again right after sending its request.
     */
    public boolean firstLoad = true;
    /**
     * Paging token returned by the last response and sent with the next request.
     */
    public String loadKey = lazyKey;
    /**
     * Whether the last response reported more pages. onLoadMore and the no-match card read it.
     */
    public boolean hasMore = false;
    /**
     * Oldest date covered by the loaded pages, as a string parsed with
     * DateTime.oldestDateFormatter. It is empty after resetState.
     */
    public String oldestDate;
    /**
     * On-screen bounds of the recycler view, filled by the one-shot layout listener. It is still
     * null when the adapter is first built in onCreateView.
     */
    public Rect visibleRect;
    /**
     * Rebuilt in each onCreateView. The methods that use it check it for null because data
     * callbacks can arrive before a view exists.
     */
    public LazyLoadScrollListener2 scrollListener;
    public View.OnClickListener clickListener;

    /**
     * Opens LabOrderActivity only for rows whose summary has labs, so placeholder rows do nothing.
     * The current paging state (oldestDate, loadKey) goes with the selected summary.
     */
    @Override
    public void onClick(OrdersCell item, int position) {
        if (item != null && item.getOrdersSummary().getLabs() != null) {
            Intent intent = new Intent(getActivity(), LabOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("CURRENT_IDENTITY", getCurrentIdentity());
            bundle.putParcelable("CURRENT_PATIENT", getCurrentPatient());
            bundle.putParcelable("RESULT", item.getOrdersSummary());
            bundle.putString("LAST_LOAD_DATE", oldestDate);
            bundle.putString("LOAD_KEY", loadKey);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Used both for server failures and from onRequestSuccess when the response or its orders list
     * is null. A minor-proxy error gets its own card; any other error gets a Retry card.
     */
    @Override
    public void onRequestFailure(OrdersResponse response) {
        isDataFound = false;
        isDataLoaded = true;

        if (isMinorProxyError(response)) {
            setupMinorProxyErrorInformation(R.drawable.alrizo_universal_patient_icon_labs);
            trackTechnicalError(getTrackingString(R.string.screen_name_lab_results), getStringResource(R.string.minor_proxy_alert));
        } else {
            setupErrorInformation();
            trackTechnicalError(getTrackingString(R.string.screen_name_lab_results), getStringResource(R.string.fragment_patient_lab_results_error_retrieving_title_text));
        }

        // Replaces any loaded rows with a single EMPTY placeholder, which the adapter draws with
        // the card set up just above.
        cells = new ArrayList<>();
        cells.add(new OrdersCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();
        if (getActivity() != null) {
            // Update the options menu.
            getActivity().invalidateOptionsMenu();
        }

        // Clears the paging state (hasMore false, loadKey back to lazyKey, firstLoad true), so
        // scrolling cannot ask for a next page after a failed load.
        if (scrollListener != null) {
            scrollListener.resetState();
        }
    }

    /**
     * Handles the response to loadData's request. A null response or a null orders list is passed
     * on to onRequestFailure.
     */
    @Override
    public void onRequestSuccess(OrdersResponse response) {
        if (response != null && response.getOrders() != null) {
            // Pull out the return info
            loadKey = response.getLoadKey();
            hasMore = response.hasMore();
            oldestDate = response.getOldestDate();

            // Set up the returned summaries
            isDataLoaded = true;
            isDataFound = response.getOrders().size() != 0;

            // Keep track of the laboratory results
            if (summaries.isEmpty()) {
                summaries = response.getOrders();
            } else {
                summaries.addAll(response.getOrders());
            }
            cells = new ArrayList<>();
            if (isDataFound) {
                cells = makeCells(summaries);
            } else {
                setupNoDataInformation();
                cells.add(new OrdersCell(CellType.EMPTY));
            }

            // Update the UI components for the data loaded
            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            // Pull-to-refresh is allowed only outside a search and only when orders were found.
            swipeRefreshLayout.setEnabled(!isSearching && isDataFound);
            swipeRefreshLayout.setRefreshing(false);
            // The adapter is given cells itself, so rows it adds or removes are reflected in cells.
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
            if (this.getActivity() != null) {
                // Update the options menu.
                this.getActivity().invalidateOptionsMenu();
            }
        } else {
            onRequestFailure(response);
        }
    }

    /**
     * Refreshes the list of elements when the user executes the Pull-to-Refresh
     * command.
     */
    private void refreshData() {
        if (!isSearching) {
            // Clearing summaries first makes onRequestSuccess take the replace branch instead of
            // appending to the old orders. During a search the refresh is ignored.
            summaries = new ArrayList<>();

            loadData();
        }
    }

    //region - Private helper methods

    /**
     * Sets up the view to show an error message, where apparently nothing
     * has gone right.
     */
    private void setupErrorInformation() {
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        // The Retry action depends on mode: during a search it asks the scroll listener for the
        // next page; otherwise it reruns loadData from the start.
        adapter.setEmptyCellActionCardViewListener(isSearching ? this::onSearchEmptyLoadMore : this::onEmptyCellRetry);
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_lab_results_error_retrieving_title_text), null, null,
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    /**
     * Sets up the view of the page to show that there is no data available.
     */
    private void setupNoDataInformation() {
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_lab_results_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_lab_results_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_lab_results_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    public final String buildLoadedFromDateText() {
        // Returns null when no date is known, for example right after resetState has set
        // oldestDate to "". Otherwise the string is reparsed and shown with
        // DateTime.moreDataDateFormatter after the loaded-from label.
        if (oldestDate == null || oldestDate.isEmpty()) {
            return null;
        }
        Date lastDate = DateTime.convertStringToDate(oldestDate, DateTime.oldestDateFormatter);
        return getStringResource(R.string.fragment_patient_lab_results_no_matching_results_loaded_from_date) + " " + DateTime.convertDateToString(lastDate, DateTime.moreDataDateFormatter);
    }

    /**
     * Card shown when a search matches nothing. When hasMore is true it offers a load-more button
     * wired to onNoMatchLoadMore. When it is false it drops the button and says there are no more
     * matching results.
     */
    private void setupNoMatchingResultsInformation() {
        // Set up the loading text
        adapter.setEmptyCellActionCardText(
                hasMore ? getStringResource(R.string.fragment_patient_lab_results_no_matching_results_load_more_button_text) : null);
        adapter.setEmptyCellActionCardViewListener(
                hasMore ? this::onNoMatchLoadMore : null);
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_lab_results_no_matching_results_found_title_text),
                hasMore ? getStringResource(R.string.fragment_patient_lab_results_no_data_found_subtitle_label) : getStringResource(R.string.fragment_patient_lab_results_no_more_matching_results_found_text),
                buildLoadedFromDateText(),
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    private List<OrdersCell> makeCells(List<OrdersSummary> summaries) {
        List<OrdersCell> cells = new ArrayList<>();
        // Null or empty input gives an empty list, not null, so callers can call isEmpty on the
        // result without a check.
        if (summaries != null && summaries.size() > 0) {
            for (OrdersSummary summary : summaries) {
                OrdersCell cell = new OrdersCell(summary);
                cells.add(cell);
            }
        }
        return cells;
    }

    //endregion Private helper methods

    //region - Search behavior

    private void showCells(@NonNull List<OrdersCell> cells) {
        // Handles three cases. With matches, they become this.cells. With no matches but loaded
        // orders, it shows the no-match card. With no orders at all, it only sets the adapter
        // flags and leaves the rows and the screen as they are.
        adapter.setDataFound(!cells.isEmpty());
        adapter.setDataLoaded(true);
        if (!cells.isEmpty()) {
            // We have a matching list
            this.cells = cells;
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(!isSearching);
            swipeRefreshLayout.setRefreshing(false);
        } else if (summaries != null && !summaries.isEmpty()) {
            // There's no matching data
            setupNoMatchingResultsInformation();

            // Set up UI state back to matching state with no results found
            this.cells.clear();
            // Changes this.cells in place, then hands it to the adapter so the change shows.
            this.cells.add(new OrdersCell(CellType.EMPTY));
            // Reached only when nothing matched but summaries is not empty, for example a query
            // with no hits among 25 loaded orders.
            adapter.setItems(this.cells);
            adapter.notifyDataSetChanged();

            // Disable the swipe to refresh
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);

            // Hide keyboard
            hideKeyboard();

            // Make sure we're at the top of the page
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void filterSearchList(String query) {
        List<OrdersCell> workingCells = new ArrayList<>();
        // Each summary is tested on its order name and its lab name with the trimmed query. If
        // summaries is empty, a non-empty query changes nothing on screen.
        if (query != null && !query.isEmpty()) {
            // Test each element of the summaries list comparing order names or lab names,
            // and that becomes the working cell list
            if (summaries != null && !summaries.isEmpty()) {
                for (OrdersSummary summary : summaries) {
                    if (summary.matchesOrderName(query.trim()) || summary.matchesLabName(query.trim())) {
                        workingCells.add(new OrdersCell(summary));
                    }
                }
                showCells(workingCells);
            }
        } else {
            // Null or empty query means restore the original list
            showCells(makeCells(summaries));
        }
    }

    @Override
    public void onPdfShared(Uri fileUri) {
        // Lower-casing with Locale.ROOT keeps the tracked URI string the same whatever the device
        // language is.
        trackOutboundLink(getTrackingString(R.string.fragment_patient_home_lab_orders_title),fileUri.toString().toLowerCase(Locale.ROOT));
    }

    @Override public String getAnalyticsPage() { return "lab results"; }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_lab_results);
    }

    @Override
    public void loadData() {
        // If searching don't refresh the data
        if (!isSearching) {
            // Shows a single LOADING row until the response arrives. During a search this block is
            // skipped, so the filtered list stays as it is.
            isDataFound = false;
            isDataLoaded = false;
            cells = new ArrayList<>();
            cells.add(new OrdersCell(CellType.LOADING));
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();

            if (scrollListener != null) {
                // This must run before the request is built: resetState sets loadKey back to
                // lazyKey, so the request asks for the first page.
                scrollListener.resetState();
            }

            request = new OrdersRequest("PatientPortal", getCurrentIdentity().getSessionId(), getCurrentPatient().getId(),
                    Urls.McAppUrl.Companion.get(Urls.McAppUrl.LAB_ORDERS), null, loadKey);

            dataHelper = new DataHelper<>(getActivity(), OrdersResponse.class, request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

            dataHelper.attemptRequest();

            // Take the first load flag down.
            firstLoad = false;
        }
        // Disable the swipe to refresh control, as long as we're loading.
        if (swipeRefreshLayout != null) {
            // Swipe-to-refresh stays off during loading. In the non-search path isDataLoaded was
            // just set to false, so the spinner is not shown there either.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(!isSearching && isDataLoaded);
        }
    }

    @Override
    public void formatForSharing() {

        // Builds an EMR print request for the labs endpoint. It has its own listener, separate
        // from the orders callbacks on this fragment.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LABS_PRINT),"Labs");

        // Set up the webrequesthelper listener
        setupFormatForSharingListener();

        // setupFormatForSharingListener must run before this line, because the listener field is
        // read here and passed to the helper's constructor.
        dataHelper = new DataHelper<>(
                getActivity(), FormatForSharingResponse.class,
                (EmrRequest)request, formatForSharingResponseWebServiceRequestListener,
                getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        super.formatForSharing();

        // Attempt the request
        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> paramArray = new ArrayList<>();
        paramArray.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(paramArray);
    }

    @Override
    public void onCollapsingSearchView() {
        super.onCollapsingSearchView();

        if (swipeRefreshLayout != null) {
            // When the search closes, pull-to-refresh comes back only if orders were found, so an
            // error or empty state cannot be refreshed from here.
            swipeRefreshLayout.setEnabled(isDataFound); // Stick to an error state if no data were found.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_patient_labs, menu);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar, container, false);

        // Set up the recycler view
        recyclerView = view.findViewById(R.id.recycler_view);

        if (adapter == null) {
            // An existing adapter is kept when the view is recreated, so the loaded rows survive.
            // Only the scroll listener and the views are rebuilt.
            adapter = new LabOrdersAdapter(getActivity(), cells, isDataLoaded, isDataFound, this, visibleRect);
        }

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The listener is built from the layout manager that was just set, and replaces any
        // earlier listener held in the field.
        scrollListener = new LazyLoadScrollListener2((LinearLayoutManager) recyclerView.getLayoutManager());
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(isDataFound); // Stick to an error state if no data were found.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        setupLayoutListener(view);

        toolbarTitle = "";
        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setTitle(toolbarTitle);
        ((AppCompatActivity)view.getContext()).setTitle(null);

        TextView titleBox = toolbar.findViewById(R.id.toolbar_textview);
        titleBox.setText(R.string.fragment_patient_home_lab_orders_title);
        ((AppCompatActivity)view.getContext()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity)view.getContext()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = view.findViewById(R.id.default_app_bar_layout);

        if (scrollListener != null) {
            // Drops a LAZY_LOADING row left at the end of cells by a page fetch that started under
            // an earlier view.
            scrollListener.removeLazyLoadingCell();
        }


        return view;
    }

    public final void setupLayoutListener(View view) {
        // Runs once after the first layout pass. It reads the recycler view's on-screen bounds,
        // gives them to a LabOrdersAdapter for its visualizer margin, and redraws the rows.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                visibleRect = new Rect();
                recyclerView.getGlobalVisibleRect(visibleRect);

                if (adapter instanceof LabOrdersAdapter) {
                    ((LabOrdersAdapter)adapter).setLabDataVisualizerMargin(visibleRect);
                    adapter.notifyDataSetChanged();
                }

                // Removing the listener inside its own callback keeps it to one run; without this
                // it would fire on every layout and redraw every row each time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public CustomSearchView setupSearchView(MenuItem searchItem, CustomSearchView sv) {
        sv = super.setupSearchView(searchItem, sv);
        if (sv !=null) {
            sv.setOnSearchClickListener(this::onSearchOpened);
            sv.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        }
        return sv;
    }

    /**
     * Opening the search turns pull-to-refresh off and stops any refresh spinner.
     */
    private void onSearchOpened(View View) {
        onExpandingSearchView();
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
            // Pull-to-refresh is allowed only while the search box is not focused and orders were
            // found.
            swipeRefreshLayout.setEnabled(!hasFocus && isDataFound); // Stick to an error state if no data were found.
            swipeRefreshLayout.setRefreshing(false);
    }

    private void onEmptyCellRetry(View v) {
        loadData();
    }

    private void onNoMatchLoadMore(View v) {
        if (scrollListener != null) {
            scrollListener.loadMoreData();
        }
    }

    private void onSearchEmptyLoadMore(View v) {
        if (scrollListener != null) {
            scrollListener.loadMoreData();
        }
    }

    //endregion

    //region - Loading indicator listener

    /** Listener to provide lazy loading for the recycler view. */
    public class LazyLoadScrollListener2 extends EndlessRecyclerViewScrollListener {

        /**
         * True from onRequestStarted until onRequestEnded of a page request; while it is set,
         * loadMoreData returns at once, so two page requests never overlap.
         */
        public boolean loading2;

        /**
         * Creates a new instance of the listener.
         *
         * @param layoutManager    The layout manager to use to detect scrolling events.
         */
        public LazyLoadScrollListener2(LinearLayoutManager layoutManager) {
            super(layoutManager);
            loading2 = false;
        }

        /**
         * This constructor does not set loading2, which starts false as a boolean field's default
         * value.
         */
        public LazyLoadScrollListener2(LinearLayoutManager layoutManager, int threshold) {
            super(layoutManager, threshold);
        }

        /**
         * Load next items
         *
         * @param page          The page number to load.
         * @param totalItemCount Unused.
         * @param view          Unused.
         */
        @Override
        public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
            // Asks for a page only when the last response reported more. One trigger is ignored
            // while firstLoad is set, and none are acted on during a search, where the no-match
            // card's button calls loadMoreData directly.
            if (hasMore) {
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    if (!isSearching) {
                        loadMoreData();
                    }
                }
            }
        }

        private void loadMoreData() {
            // Returns at once if a page request is still running, since loading2 is cleared only
            // in onRequestEnded.
            if (loading2) {
                return;
            }

            request = new OrdersRequest("PatientPortal", getCurrentIdentity().getSessionId(), getCurrentPatient().getId(),
                    Urls.McAppUrl.Companion.get(Urls.McAppUrl.LAB_ORDERS), null, loadKey);

            // Same orders request as loadData's, but sent with the stored loadKey and given its
            // own listener, so a page is added to the list instead of replacing it.
            dataHelper = new DataHelper<>(getActivity(), OrdersResponse.class, request, new WebServiceRequestListener<OrdersResponse>() {

                @Override
                public void onRequestStarted() {
                    loading2 = true;
                    if (isSearching) {
                        setupErrorInformation();
                        adapter.setDataFound(false);
                        adapter.setDataLoaded(false);
                        adapter.notifyDataSetChanged();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // Posting the insert runs it on a later pass of the UI thread, outside
                        // whatever callback started the request.
                        recyclerView.post(LazyLoadScrollListener2.this::addLazyLoadingCell);
                    }
                }

                @Override
                public void onRequestEnded() {
                    loading2 = false;
                }

                // The unqualified call goes to this anonymous listener's own onRequestFailure, not
                // to the fragment's, so a cancelled page keeps the loaded rows and only removes
                // the spinner.
                @Override
                public void onRequestCancelled() {
                    // There won't be any new elements found
                    onRequestFailure(null);
                }

                @Override
                public void onRequestFailure(OrdersResponse response) {
                    // Takes off the spinner row before the state changes. In a search it also
                    // swaps in the Retry card, whose action asks for the page again.
                    removeLazyLoadingCell();
                    if (isSearching) {
                        setupErrorInformation();
                        adapter.setDataLoaded(true);
                        adapter.setDataFound(false);
                        adapter.notifyDataSetChanged();
                    }
                    if (scrollListener != null) {
                        scrollListener.loadFailed();
                    }
                    trackTechnicalError(getTrackingString(R.string.screen_name_lab_results),getStringResource(R.string.fragment_patient_lab_results_error_retrieving_title_text));
                }

                @Override
                public void onRequestSuccess(OrdersResponse response) {
                    // Update the paging state
                    if (response != null) {
                        hasMore = response.hasMore();
                        loadKey = response.getLoadKey();
                        oldestDate = response.getOldestDate();

                        // Get the results
                        List<OrdersSummary> results = null;
                        if (response.getOrders() != null && !response.getOrders().isEmpty()) {
                            results = response.getOrders();
                        }

                        removeLazyLoadingCell();
                        // New orders always go into summaries, so a later search or filter sees
                        // them even when they are not shown yet.
                        if (summaries != null && results != null) {
                            summaries.addAll(results);
                        }

                        if (isSearching) {
                            // During a search the list is filtered again over the grown summaries
                            // with the last query. A no-match card is then rebuilt with the new
                            // hasMore value and date.
                            filterSearchList(lastQuery);
                        } else {
                            List<OrdersCell> newCells = makeCells(results);
                            if (cells != null) {
                                // Rows are appended only when the page brought some. Example: 20
                                // rows plus 10 new ones gives 30 - 20 = 10, so the adapter is
                                // updated; an empty page gives 0, and nothing is redrawn.
                                int count = cells.size();
                                cells.addAll(newCells);
                                if ((cells.size() - count) > 0 && adapter != null) {
                                    adapter.setItems(cells);
                                    adapter.setDataFound(true);
                                    adapter.setDataLoaded(true);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

            }, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

            dataHelper.attemptRequest();
        }

        /**
         * State reset routine. Resets the listener for a fresh round of lazy loading. Called by the enclosing
         * instance during data reloading.
         */
        @Override
        public void resetState() {
            // Also clears the fragment's paging state. The loadKey set back to lazyKey makes the
            // next request ask for the first page.
            hasMore = false;
            loadKey = lazyKey;
            oldestDate = "";
            firstLoad = true;
            super.resetState();
        }

        /**
         * Adds the progress bar item to the end of the adapter's items.
         */
        private void addLazyLoadingCell() {
            if (adapter != null) {
                // The spinner row goes after the adapter's current last item.
                adapter.addItem(adapter.getItemCount(), new OrdersCell(CellType.LAZY_LOADING));
            }
        }

        /**
         * Removes the progress bar item if it is the last of the cells.
         */
        private void removeLazyLoadingCell() {
            // Looks only at the last entry of cells and removes it through the adapter if it is
            // the spinner. An empty list or a different last row leaves everything unchanged.
            if (adapter != null && cells != null) {
                int index = cells.size() - 1;
                if(index >= 0) {
                    OrdersCell item = cells.get(index);
                    if (item.getCellType() == CellType.LAZY_LOADING) {
                        adapter.removeItem(index);
                    }
                }
            }
        }
    }

    //endregion
}
