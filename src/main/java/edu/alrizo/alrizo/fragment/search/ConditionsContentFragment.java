/*
 * Fetches and lists the medical conditions linked to one health problem, and opens syndicated
 * content when a condition is tapped. onCreate and onActivityCreated read the problem and any
 * cached condition list from the arguments or the saved state, and turn the problem's codes into
 * id strings. loadData sends those ids in a request and shows a single loading row.
 * onRequestSuccess or onRequestFailure then replaces the rows with one cell per condition, or with
 * one empty cell whose retry action calls loadData again. The conditions, cells and the
 * isDataFound/isDataLoaded flags are shared state that every step resets and pushes into the
 * adapter.
 */
package edu.alrizo.alrizo.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.search.SearchSyndicatedActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.search.ConditionsSearchAdapter;
import edu.alrizo.alrizo.data.model.OldModelExtensionsKt;
import edu.alrizo.alrizo.data.model.SearchResult;
import edu.alrizo.alrizo.fragment.base.authentication.BaseUnauthenticatedFragment;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.model.ConditionCodes;
import edu.alrizo.alrizo.model.MedicalCondition;
import edu.alrizo.alrizo.model.cell.ConditionsCell;
import edu.alrizo.alrizo.model.patient.Problem;
import edu.alrizo.alrizo.model.request.content.HealthConditionsContentRequest;
import edu.alrizo.alrizo.model.response.ConditionsContentResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/*
    ConditionsContentFragment
    controller to retrieve, process, and display the medical conditions for the issues section of the app
 */
public class ConditionsContentFragment extends BaseUnauthenticatedFragment<ConditionsContentResponse> implements RecyclerViewAdapter.ItemClickListener<ConditionsCell> {
    /**
     * Supplies the toolbar title and the condition codes, and is restored under the "HEALTH_ISSUE"
     * key from either the arguments or the saved state.
     */
    public Problem problem;
    /**
     * Ids sent in the request. The list stays empty unless a problem with a non-null code list is
     * found.
     */
    public List<String> conditionCodes = new ArrayList<>();
    /**
     * Last known condition list, saved under "CONDITIONS". It becomes null when a bundle lacks
     * that key, which is why each use checks for null.
     */
    public List<MedicalCondition> conditions = new ArrayList<>();
    /**
     * Rows given to the adapter: a single LOADING cell, a single EMPTY cell, or one cell per
     * condition.
     */
    public List<ConditionsCell> cells = new ArrayList<>();

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_conditions_content);
    }

    /**
     * Resets all list state, shows only a loading row with swipe-to-refresh off, and then fires
     * the request. This fragment is passed to DataHelper as the callback target, so the result
     * arrives in onRequestSuccess or onRequestFailure.
     */
    @Override
    public void loadData() {
        // initialize our models
        request = new HealthConditionsContentRequest("YOUR_APP_ID", Urls.McAppUrl.Companion.get(Urls.McAppUrl.CONDITIONS_LIST), conditionCodes);
        dataHelper = new DataHelper<>(getActivity(), ConditionsContentResponse.class, request, this, getAzureAccessToken(), getDeviceId());
        isDataFound = false;
        isDataLoaded = false;
        conditions = new ArrayList<>();
        cells = new ArrayList<>();
        // A lone LOADING cell makes the list show progress while the request is in flight.
        cells.add(new ConditionsCell(CellType.LOADING));

        // The flags are set before setItems and the notify call, so rows bind against the reset
        // state.
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();

        // The request is started last so that a fast response cannot be overwritten by the loading
        // reset above.
        dataHelper.attemptRequest();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes over from what onCreate read out of the arguments, and the codes are
        // rebuilt the same way.
        if (savedInstanceState != null) {
            this.problem = savedInstanceState.getParcelable("HEALTH_ISSUE");
            if (problem != null && problem.getCodes() != null) {
                conditionCodes = extractCodeIds(problem.getCodes());
            }

            conditions = savedInstanceState.getParcelableArrayList("CONDITIONS");

            // this is because we have the previous information if we have been to this page before
            isDataFound = (conditions != null);
            isDataLoaded = (conditions != null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments carry the "HEALTH_ISSUE" problem and, optionally, an already fetched
        // "CONDITIONS" list.
        Bundle args = getArguments();

        if (args != null) {
            this.problem = args.getParcelable("HEALTH_ISSUE");
            if (problem != null && problem.getCodes() != null) {
                conditionCodes = extractCodeIds(problem.getCodes());
            }

            conditions = args.getParcelableArrayList("CONDITIONS");
        }

        // this is because we have the previous information if we have been to this page before
        isDataFound = (conditions != null);
        isDataLoaded = (conditions != null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init the view
        View view = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar, container, false);

        // recycler view
        recyclerView = view.findViewById(R.id.recycler_view);

        //setup adapter
        if (adapter == null)
            adapter = new ConditionsSearchAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);

        //add divider to the recyclerview
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));

        //add style and layout to list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //add adapter to recyclerview
        recyclerView.setAdapter(adapter);

        // setup swipe to refresh layout
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        // toolbar info
        toolbar = view.findViewById(R.id.toolbar);
        // An empty title is used when no problem was supplied.
        toolbar.setTitle((problem != null) ? problem.getName() : "");

        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (problem != null) {
            outState.putParcelable("HEALTH_ISSUE", problem);
        }

        if (conditions != null) {
            // putParcelableArrayList takes an ArrayList, so the list is copied into one.
            outState.putParcelableArrayList("CONDITIONS", new ArrayList<>(conditions));
        }
    }

    /**
     * A null response or a null condition list goes to onRequestFailure. An empty list shows the
     * empty row with retry, and any other list shows one row per condition.
     */
    @Override
    public void onRequestSuccess(ConditionsContentResponse summary) {
        super.onRequestSuccess(summary);
        if (summary != null && summary.getConditions() != null) {
            //save the data for later use
            conditions = summary.getConditions();
            isDataLoaded = true;
            // For example, 3 conditions give found = true and three rows, while 0 conditions give
            // found = false and the single EMPTY cell.
            isDataFound = conditions.size() != 0;
            cells = new ArrayList<>();

            if (isDataFound) {
                cells = createCells(conditions);
            } else {
                // The empty row is configured before the EMPTY cell is added, so it shows the
                // retry text and the issues icon.
                setupErrorInformation();
                cells.add(new ConditionsCell(CellType.EMPTY));
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            swipeRefreshLayout.setEnabled(false);
            // The adapter gets its own copy, so later reassignments of cells do not change what it
            // holds.
            adapter.setItems(new ArrayList<>(cells));
            adapter.notifyDataSetChanged();
        } else {
            onRequestFailure(summary);
        }
    }

    /**
     * Marks the data as loaded but not found, drops any old conditions, shows the single EMPTY row
     * with retry, and records a technical error under this screen's tracking name.
     */
    @Override
    public void onRequestFailure(ConditionsContentResponse summary) {
        isDataFound = false;
        isDataLoaded = true;
        setupErrorInformation();
        conditions = new ArrayList<>();
        cells = new ArrayList<>();
        cells.add(new ConditionsCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();
        trackError(getStringResource(R.string.fragment_conditions_content_error_retrieving_title_text));
    }

    /**
     * Builds one cell per condition, keeping the input order; an empty input gives an empty list.
     */
    private List<ConditionsCell> createCells(List<MedicalCondition> conditions) {
        List<ConditionsCell> cells = new ArrayList<>();
        for (MedicalCondition condition : conditions) {
            cells.add(new ConditionsCell(condition));
        }

        return cells;
    }

    @Override
    public void onClick(ConditionsCell item, int position) {
        // Taps on cells that carry no condition are ignored.
        if (item.getCondition() != null) {
            openCondition(item.getCondition());
        }
    }

    /**
     * Retry goes back through loadData, which first puts the list back into its loading state.
     */
    private void onRetryClicked(View view) {
        loadData();
    }

    private void trackError(String errorText) {
        trackTechnicalError(getTrackingString(R.string.screen_name_patient_conditions_content), errorText);
    }

    /**
     * Sets the retry label, its click handler, the error title and the issues icon used by the
     * adapter's empty row.
     */
    private void setupErrorInformation() {
        // setup retry button
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(this::onRetryClicked);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_conditions_content_error_retrieving_title_text),
                null, null, R.drawable.ic_alrizo_universal_patient_icon_issues);
    }

    /**
     * Maps each code to its id in order; the caller must pass a non-null list, as both callers
     * check.
     */
    public final List<String> extractCodeIds(List<ConditionCodes> codes) {
        List<String> conditionCodes = new ArrayList<>();
        for (ConditionCodes code : codes) {
            conditionCodes.add(code.getId());
        }

        return conditionCodes;
    }

    @NonNull
    public final SearchResult toSearchResult(MedicalCondition medicalCondition) {
        SearchResult result = new SearchResult();
        result.setType(medicalCondition.getType());
        result.setId(medicalCondition.getId());
        result.setName(medicalCondition.getName());
        result.setDescription(medicalCondition.getDescription());
        result.setCategory(OldModelExtensionsKt.toNewCategory(medicalCondition.getCategory()));
        return result;
    }

    /**
     * Does nothing while the fragment is detached from an activity. Only the SYNDICATED type opens
     * a screen; every other type is ignored.
     */
    public final void openCondition(MedicalCondition condition) {
        //determine which kind of activity to open
        if (getActivity() != null) {
            // valueOf needs the type string to match a ContentType constant exactly, otherwise it
            // throws IllegalArgumentException.
            ContentType type = ContentType.valueOf(condition.getType());
            switch (type) {
                case SYNDICATED:
                    Intent intent = new Intent(getActivity(), SearchSyndicatedActivity.class);
                    // The activity receives the "HEALTH_ISSUES" configuration and the condition
                    // converted to a SearchResult.
                    intent.putExtra("CONFIGURATION", "HEALTH_ISSUES");
                    intent.putExtra("SEARCH_RESULT", toSearchResult(condition));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
