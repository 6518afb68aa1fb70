/*
 * Shows a patient's vital-sign result summaries in a swipe-to-refresh list that loads more pages
 * as needed. loadData shows a single loading cell and starts the request. onRequestSuccess then
 * builds one cell per summary, or a no-data empty cell, and onRequestFailure shows an error empty
 * cell. Each lazy-loaded page is appended to resultSummaries, and after the first load or a lazy
 * update a posted check asks for more while the list fits on screen and the response reports more.
 * onCreateView must run first, since it sets the adapter, recyclerView and swipeRefreshLayout that
 * the other methods use without null checks.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.VitalSignActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.VitalSignsAdapter;
import edu.alrizo.alrizo.control.SwipeToRefreshLayout;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.ResultsCell;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.model.request.patient.LazyLoadRequest;
import edu.alrizo.alrizo.model.response.patient.ResultsResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VitalSignsFragment extends BasePatientLazyLoadFragment<ResultsResponse, ResultsCell, LazyLoadRequest> implements RecyclerViewAdapter.ItemClickListener<ResultsCell>, BasePatientLazyLoadFragment.PatientLazyLoadFragmentListener<ResultsResponse, ResultsCell> {

    public View.OnClickListener onClickListener;
    /**
     * The first successful load replaces this list, and each lazy-loaded page is appended to it;
     * sorting reorders only cells, so this list keeps load order.
     */
    public List<ResultSummary> resultSummaries = new ArrayList<>();

    @Override
    public void onClick(ResultsCell cell, int position) {
        // The tapped cell's summary goes with the current identity, patient and loadKey; position
        // is not read.
        Bundle bundle = new Bundle();
        bundle.putParcelable("CURRENT_IDENTITY", getCurrentIdentity());
        bundle.putParcelable("CURRENT_PATIENT", getCurrentPatient());
        bundle.putParcelable("RESULT", cell.getResultSummary());
        bundle.putString("LOAD_KEY", loadKey);
        Intent intent = new Intent(getActivity(), VitalSignActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public List<ResultsCell> onGetAdaperItems(ResultsResponse response) {
        return toCells(response.getResults());
    }

    @Override
    public ResultsCell onGetCellForType(CellType cellType) {
        return new ResultsCell(cellType);
    }

    @Override
    public void onRequestFailure(ResultsResponse response) {
        // Loaded but not found, so the adapter draws only the EMPTY cell using the error text set
        // just before.
        isDataFound = false;
        isDataLoaded = true;
        // A minor proxy error gets its own empty-cell text; any other failure gets the retry card
        // from setupErrorInformation.
        if (isMinorProxyError(response)) {
            setupMinorProxyErrorInformation();
        } else {
            setupErrorInformation();
        }
        cells = new ArrayList<>();
        cells.add(new ResultsCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<ResultsCell> onGetNewAdapterItems(ResultsResponse response) {
        // Copies the page's results before converting, so the cells do not hold the response's own
        // list.
        List<ResultSummary> results = new ArrayList<>(response.getResults());
        return toCells(results);
    }

    @Override
    public void onLazyLoadRequestSuccess(ResultsResponse response) {
        // Recreates the list if it was nulled, then appends only non-empty pages; a null or empty
        // page leaves the total unchanged.
        if (resultSummaries == null) {
            resultSummaries = new ArrayList<>();
        }
        if (response.getResults() != null && response.getResults().size() > 0) {
            resultSummaries.addAll(response.getResults());
            Log.d("LAZY LOAD", "onLazyLoadRequestSuccess new total #results :" + resultSummaries.size() + " added #items :" + response.getResults().size());
        }
    }

    @Override
    public void onLazyLoadRequestSucessUpdate(final ResultsResponse response) {
        // Posted to the recycler view so canLoadMore measures the list after the new items have
        // been laid out.
        recyclerView.post(() -> VitalSignsFragment.this.loadMoreAfterLazyUpdate(response));
    }

    @Override
    public void onRequestSuccess(ResultsResponse response) {
        super.onRequestSuccess(response);
        // A missing response or result list takes the failure path rather than showing an empty
        // success.
        if (response == null || response.getResults() == null) {
            onRequestFailure(response);
            return;
        }
        isDataLoaded = true;
        // For example, zero results give a single no-data EMPTY cell and a disabled swipe refresh;
        // three results give three result cells.
        isDataFound = response.getResults().size() != 0;
        cells = new ArrayList<>();
        if (isDataFound) {
            resultSummaries = new ArrayList<>(response.getResults());
            cells = toCells(new ArrayList<>(resultSummaries));
        } else {
            setupNoDataInformation();
            cells.add(new ResultsCell(CellType.EMPTY));
        }
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        // Pull-to-refresh is offered only when there is data to refresh.
        swipeRefreshLayout.setEnabled(isDataFound);
        // The adapter gets a copy, so later reassignments of cells do not change its list.
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
        // Runs after layout: if every row is already visible and the server has more, the next
        // page is requested at once.
        recyclerView.post(() -> VitalSignsFragment.this.loadMoreAfterSuccess(response));
        Log.d("Path LAZY LOAD", "onRequestSuccess #results : " + (resultSummaries != null ? resultSummaries.size() : 0) + " #cells  : " + cells.size());
    }

    // helper functions
    private List<ResultsCell> toCells(List<ResultSummary> results) {
        List<ResultsCell> cells = new ArrayList<>();
        // A null or empty input yields an empty list, never null.
        if (results != null && results.size() > 0) {
            for (ResultSummary resultSummary : results) {
                cells.add(new ResultsCell(resultSummary));
            }
        }
        return cells;
    }

    @Override
    public String getAnalyticsPage() {
        return "vital signs";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_health_record_vital_signs);
    }

    @Override
    public void loadData() {
        // Resets to a single LOADING cell with refresh disabled and its spinner stopped
        // (isDataLoaded is false here), then sends the request; pull-to-refresh and the retry card
        // both come here.
        super.loadData();
        isDataFound = false;
        isDataLoaded = false;
        cells = new ArrayList<>();
        cells.add(new ResultsCell(CellType.LOADING));
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(isDataLoaded);
        adapter.notifyDataSetChanged();
        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> events = new ArrayList<>();
        events.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(events);
    }

    // true while the list has items below the last completely visible one
    public final boolean canLoadMore() {
        boolean canScroll = false;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // For example, with 10 items and the last fully visible row at position 9, 9 < 9 is
            // false, so the whole list fits and nothing is left to scroll to.
            if (layoutManager != null && adapter != null && layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
                return true;
            }
        }
        return canScroll;
    }


    // inflate the fragment
    // set up the recycler view
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // An existing adapter is reused when the view is recreated, keeping its cells and flags.
        if (adapter == null) {
            adapter = new VitalSignsAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);
        }
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(v.getContext(), R.drawable.recycler_view_line_divider_styled), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Sets this fragment as the lazy-load listener before setupLazyLoad runs.
        listener = this;
        setupLazyLoad();
        swipeRefreshLayout = (SwipeToRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // Uses the current isDataFound, so a recreated view with data keeps refresh enabled.
        swipeRefreshLayout.setEnabled(isDataFound);
        swipeRefreshLayout.setOnRefreshListener(this::loadData);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(getStringResource(R.string.fragment_patient_home_vital_signs_title));
        ((AppCompatActivity) v.getContext()).setSupportActionBar(toolbar);
        // The up arrow appears only when showActionBar is set.
        if (showActionBar) {
            ((AppCompatActivity) v.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return v;
    }

    @Override
    public String onGetRequestUrl() {
        return Urls.McAppUrl.Companion.get(Urls.McAppUrl.VITAL_SIGNS_LIST);
    }

    @Override
    public Class<ResultsResponse> onGetResponseClass() {
        return ResultsResponse.class;
    }

    @Override
    public void onSetupError() {
        setupErrorInformation();
    }

    public final void loadMoreAfterLazyUpdate(ResultsResponse response) {
        // Asks for another page only when every row is already visible and the response reports
        // more; repeated after each update, this keeps fetching until the screen fills or hasMore
        // is false.
        if (!canLoadMore() && response.isHasMore()) {
            scrollListener.loadMoreData();
        }
    }

    public final void loadMoreAfterSuccess(ResultsResponse response) {
        // Same rule as loadMoreAfterLazyUpdate, run after the first successful load.
        if (!canLoadMore() && response.isHasMore()) {
            scrollListener.loadMoreData();
        }
    }

    // actions
    public final void onRetryClicked(View view) {
        loadData();
    }

    public final void sortByTimestamp() {
        if (cells != null && cells.size() > 0) {
            // Newest first: compares the second cell's first value timestamp with the first
            // cell's. Each summary must have at least one value, and it must be a ResultValue.
            Collections.sort(cells, (h, h1) -> ((ResultValue) h1.getResultSummary().getValues().get(0)).getTimestamp().compareTo(((ResultValue) h.getResultSummary().getValues().get(0)).getTimestamp()));
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        }
    }

    public final void sortByName() {
        if (cells != null && cells.size() > 0) {
            // Alphabetical by summary name, ignoring case.
            Collections.sort(cells, (h, h1) -> h.getResultSummary().getName().compareToIgnoreCase(h1.getResultSummary().getName()));
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        }
    }

    public void setupMinorProxyErrorInformation() {
        setupMinorProxyErrorInformation(R.drawable.alrizo_universal_patient_icon_vitalsigns);
    }

    public void setupErrorInformation() {
        // The error state offers a retry card whose click reloads through onRetryClicked and
        // loadData.
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(view -> VitalSignsFragment.this.onRetryClicked(view));
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_vital_signs_error_retrieving_title_text), null, null, R.drawable.alrizo_universal_patient_icon_vitalsigns);
    }

    public void setupNoDataInformation() {
        // The no-data state clears the action card and its listener, so no retry is offered.
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_vital_signs_no_data_found_title_text), getStringResource(R.string.fragment_patient_vital_signs_no_data_found_subtitle_label), getStringResource(R.string.fragment_patient_vital_signs_no_data_found_subtitle_message), R.drawable.alrizo_universal_patient_icon_vitalsigns);
    }

}
