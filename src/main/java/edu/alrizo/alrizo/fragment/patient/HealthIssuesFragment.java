/*
 * Shows the patient's health issues as a list. loadData puts a single loading cell in the adapter
 * and sends a problems-list request, and the request helper calls back into onRequestSuccess or
 * onRequestFailure, which rebuild the cell list and push it to the adapter. The loaded and found
 * flags, the cells list and the swipe-to-refresh switch are shared state that those three methods
 * reset together, so the adapter is given loading, content, no-data or error state. onCreateView
 * must run first, since it builds the adapter and the swipe layout the others use. Tapping a
 * problem that carries codes opens its detail screen.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.ConditionContentActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.HealthIssuesAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.HealthIssuesCell;
import edu.alrizo.alrizo.model.patient.Problem;
import edu.alrizo.alrizo.model.response.patient.HealthIssuesResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own item click listener and is handed to the adapter as such in
 * onCreateView.
 */
public class HealthIssuesFragment extends BaseAuthenticatedPatientFragment<HealthIssuesResponse> implements RecyclerViewAdapter.ItemClickListener<HealthIssuesCell>
{


    /**
     * Last problem list received; it is replaced, never appended to, on each load, success or
     * failure.
     */
    public List<Problem> problems = new ArrayList<>();
    /**
     * Each path builds a fresh list, passes it to adapter.setItems and then calls
     * notifyDataSetChanged; changing this field alone does not change the screen until that
     * happens.
     */
    public List<HealthIssuesCell> cells = new ArrayList<>();


    @Override
    public void onClick(HealthIssuesCell item, int position)
    {
        // Only problems with at least one code are opened; a cell without a problem, or a problem
        // with a null or empty code list, ignores the tap.
        if (item.getProblem() != null && item.getProblem().getCodes() != null && item.getProblem().getCodes().size() > 0)
        {
            Intent intent = new Intent(getActivity(), ConditionContentActivity.class);
            // The Problem object travels as the extra, which the putExtra overload needs to be
            // Parcelable or Serializable.
            intent.putExtra("HEALTH_ISSUE", item.getProblem());
            startActivity(intent);
        }
    }


    @Override
    public void onRequestFailure(HealthIssuesResponse response)
    {
        // Marks the load finished with nothing to show, the same flag pair the no-data path uses;
        // the messages set next are what tell the two apart.
        isDataFound = false;
        isDataLoaded = true;

        // A minor proxy error gets its own message with the issues icon; any other failure,
        // including a null response passed on from onRequestSuccess, gets the retry card.
        if (isMinorProxyError(response))
        {
            setupMinorProxyErrorInformation(R.drawable.ic_alrizo_universal_patient_icon_issues);
        }
        else
        {
            setupErrorInformation();
        }
        // Earlier data is dropped, so a failed refresh leaves one empty cell rather than stale
        // problems; swipeRefreshLayout is not touched here and keeps whatever state loadData or
        // onCreateView left.
        problems = new ArrayList<>();
        cells = new ArrayList<>();
        cells.add(new HealthIssuesCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRequestSuccess(HealthIssuesResponse response)
    {
        // The base class sees the response before the null checks below.
        super.onRequestSuccess(response);
        // A null response or a null problem list is treated as a failure; an empty list is a valid
        // answer and takes the no-data branch.
        if (response != null && response.getProblems() != null)
        {
            problems = response.getProblems();
            isDataLoaded = true;

            // For example, 3 problems give isDataFound true and three cells; 0 problems give false
            // and one EMPTY cell.
            isDataFound = problems.size() != 0;

            cells = new ArrayList<>();
            if (isDataFound)
            {
                cells = toCells(problems);
            }
            else
            {
                // The empty-cell text is set before the cell is added, so it is in place when
                // notifyDataSetChanged redraws.
                setupNoDataInformation();
                cells.add(new HealthIssuesCell(CellType.EMPTY));
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            // Pull-to-refresh is on only when there is data; the no-data screen leaves it off.
            swipeRefreshLayout.setEnabled(isDataFound);
            // The adapter receives a new list copied from cells, so it does not share that list
            // object with this field.
            adapter.setItems(new ArrayList<>(cells));

            adapter.notifyDataSetChanged();
        }
        else
        {
            onRequestFailure(response);
        }
    }


    /**
     * Maps each problem to one cell in the same order; onRequestSuccess only calls it with a
     * non-empty list.
     */
    private List<HealthIssuesCell> toCells(List<Problem> problems)
    {
        List<HealthIssuesCell> cells = new ArrayList<>();
        for (Problem problem : problems)
        {
            cells.add(new HealthIssuesCell(problem));
        }
        return cells;
    }


    /**
     * The view argument is ignored; it only lets the method serve as the empty cell's click
     * listener.
     */
    private void retryLoading(View v)
    {
        loadData();
    }


    private void setupErrorInformation()
    {
        // The retry card calls loadData, which puts the loading cell back before requesting again.
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(v -> HealthIssuesFragment.this.retryLoading(v));
        // Title only: both subtitle arguments are null.
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_health_issues_error_retrieving_title_text),
                                       null, null,
                                       R.drawable.ic_alrizo_universal_patient_icon_issues);
    }


    private void setupNoDataInformation()
    {
        // Clears the action text and listener because the adapter keeps them between calls, and a
        // retry card from an earlier failure would otherwise stay on the no-data cell.
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_health_issues_no_data_found_title_text),
                                       getStringResource(R.string.fragment_patient_health_issues_no_data_found_subtitle_label),
                                       getStringResource(R.string.fragment_patient_health_issues_no_data_found_subtitle_message),
                                       R.drawable.ic_alrizo_universal_patient_icon_issues);
    }


    @Override
    public String getAnalyticsPage()
    {
        return "health issues";
    }


    @Override
    public String getAnalyticsScreenName()
    {
        return getTrackingString(R.string.screen_name_health_record_health_issues);
    }


    @Override
    public void loadData()
    {
        // Problems-list URL, with an empty string as the second argument to getEmrRequest.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.PROBLEMS_LIST), "");
        // Passing this makes the fragment the listener, so the outcome arrives in onRequestSuccess
        // or onRequestFailure; credentials and device id are read at this moment.
        dataHelper = new DataHelper<>(getActivity(), HealthIssuesResponse.class, request, this, getUserName(),
                                      getPassword(), getAzureAccessToken(), getDeviceId());
        // State is reset before the request goes out, so the list shows only the loading cell
        // until a callback replaces it; adapter and swipeRefreshLayout must already exist from
        // onCreateView.
        isDataFound = false;
        isDataLoaded = false;
        problems = new ArrayList<>();
        cells = new ArrayList<>();
        cells.add(new HealthIssuesCell(CellType.LOADING));

        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);

        // Pull-to-refresh is off during the load, and setRefreshing receives isDataLoaded, which
        // is false here, so the pull spinner stops and the loading cell shows progress instead.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(isDataLoaded);

        adapter.notifyDataSetChanged();

        // The request goes out last, after the loading state is on screen, so the resets above
        // cannot overwrite a callback's result.
        dataHelper.attemptRequest();
    }


    @Override
    public void logAnalyticsPageView()
    {
        ArrayList<AnalyticsKeyValueIntString> analyticsKeyValues = new ArrayList<>();
        // A single key-value pair, key 1 and value Patient.
        analyticsKeyValues.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(analyticsKeyValues);
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar,
                                     container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // An existing adapter is kept when the view is rebuilt, so loaded cells and flags survive;
        // the fragment is passed as the click listener.
        if (adapter == null)
        {
            adapter = new HealthIssuesAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);
        }
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(
                getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin));
        // Divider lines are inset by the standard start and end margins.
        recyclerView.addItemDecoration(itemDecoration);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh matches whether data was found, so a rebuilt view that has data can be
        // refreshed at once; a pull reruns loadData.
        swipeRefreshLayout.setEnabled(isDataFound);
        swipeRefreshLayout.setOnRefreshListener(this::loadData);

        toolbar = view.findViewById(R.id.toolbar);
        // The activity's own title is cleared and the heading shown in the toolbar's text view
        // instead; the casts need the fragment to be hosted in an AppCompatActivity.
        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_textview);
        ((AppCompatActivity)view.getContext()).setTitle(null);
        toolbarTextView.setText(getStringResource(R.string.fragment_patient_home_health_issues_title));
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

        // The up arrow appears only when showActionBar is set.
        if (showActionBar)
        {
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }
}
