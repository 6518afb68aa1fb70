/*
 * Shows one result summary, passed as the "RESULT" argument, as a chart cell followed by one cell
 * per value in a RecyclerView backed by ResultAdapter. Tapping a value opens its description URL
 * in a Custom Tab, or else its comment in LabCommentActivity. A header tap and the empty-cell
 * retry both go to the overridable onSummaryHeaderClicked. A loading overlay is shown when the
 * view is built and hidden once the chart reports it has loaded. The sort helpers reorder the
 * summary's own value list in place and rebuild the cells.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.activity.patient.LabCommentActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.ResultAdapter;
import edu.alrizo.alrizo.control.GoogleChartWebView;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.cell.patient.ResultCell;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *      Shows the graph presented in the summary screen and all of the values from the history.
 *
 */
public class BaseResultFragment extends BaseAuthenticatedPatientFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<ResultCell>, GoogleChartWebView.GoogleChartListener{

    /**
     * Visible from onCreateView until onGraphLoaded hides it.
     */
    public RelativeLayout loadingProgressLayout;
    public ResultSummary summary;
    /**
     * Assigned from summary.getValues(), so it refers to the same list the sorts and the
     * description insert change.
     */
    protected List<ResultValue> values = new ArrayList<>();
    public List<ResultCell> cells = new ArrayList<>();
    /**
     * Filled from the "LAST_LOAD_DATE" and "LOAD_KEY" arguments; empty when absent.
     */
    public String lastLoadDate = "";
    public boolean chartEnabled = true;
    public String loadKey = "";
    /**
     * Kept so onCreateView inserts the description link only once per list.
     */
    private ResultValue descriptionValue;

    @Override
    public void onClick(ResultCell cell, int position) {

        if (cell != null) {

            ResultValue value = cell.getValue();

            // Header cells are handled before any URL or comment is read.
            if (cell.getCellType() == CellType.RESULT_SUMMARY_VALUES_HEADER) {
                onSummaryHeaderClicked();
                return;
            }

            // A description URL takes precedence over a comment; a value with neither does nothing
            // on tap.
            if (value.getDescriptionURL() != null && !value.getDescriptionURL().isEmpty()) {
                // Without a context (fragment detached) the tab is not opened.
                if (getContext() != null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.enableUrlBarHiding();
                    builder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getContext(), Uri.parse(value.getDescriptionURL()));
                }
            } else if (value.getComment() != null && !value.getComment().isEmpty()) {
                Intent intent = new Intent(getActivity(), LabCommentActivity.class);
                intent.putExtra("COMMENTS", value.getComment());
                startActivity(intent);
            }
        }
    }

    public List<ResultCell> getAdapterItems() {

        // A fresh list is built on each call, replacing the field.
        cells = new ArrayList<>();

        values = summary.getValues();

        if (summary != null && summary.getValues() != null) {

            // Chart cell always sits at position 0, then one cell per value; three values give
            // four cells.
            cells.add(new ResultCell(CellType.RESULT_SUMMARY_CHART, summary, false, true));

            for(ResultValue value : values) {
                cells.add(new ResultCell(CellType.RESULT_VALUES, value));
            }

        } else {
            // Error info is set only when an adapter exists, since setupErrorInformation writes to
            // it.
            if (adapter != null) {
                setupErrorInformation();
            }
            cells.add(new ResultCell(CellType.EMPTY));
        }

        return cells;
    }

    /**
     * Parses with the minute-precision format and re-formats in the long date format; an empty
     * string yields null.
     */
    public String getDisplayDate(@NonNull String date) {

        if (!date.isEmpty()) {
            return DateTime.convertDateToString(DateTime.convertStringToDate(date, DateTime.standardToMinuteFormatter), DateTime.basicLongDateFormatter);
        }

        return null;
    }

    public final void hideLoadingProgress() {

        loadingProgressLayout.setVisibility(View.GONE);

    }

    /**
     * Retry from the empty cell behaves the same as tapping the summary header.
     */
    private void onRetryClicked(View view) {
        onSummaryHeaderClicked();
    }

    /**
     * No-op hook for subclasses; called on header taps and on retry.
     */
    public void onSummaryHeaderClicked() {

    }

    public final void sortValuesByNumericValue() {

        if (summary.getValues() != null && summary.getValues().size() > 0) {
            // Ascending by numeric value, e.g. 5.2, 3.1, 4.0 becomes 3.1, 4.0, 5.2; the cells are
            // then rebuilt from the sorted list.
            Collections.sort(summary.getValues(), (v1, v2) -> Float.compare(v1.getNumericValue(), v2.getNumericValue()));

            adapter.setItems(getAdapterItems());
            adapter.notifyDataSetChanged();
        }
    }

    private void sortValuesByTimestamp() {

        if (summary.getValues() != null && summary.getValues().size() > 0) {
            // Comparing v2 to v1 puts the newest timestamp first.
            Collections.sort(summary.getValues(), (v1, v2) -> v2.getTimestamp().compareTo(v1.getTimestamp()));

            adapter.setItems(getAdapterItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the summary stays null and the found/loaded flags keep their base
            // values.
            summary = bundle.getParcelable("RESULT");
            if (summary != null)
                values = summary.getValues();

            lastLoadDate = bundle.getString("LAST_LOAD_DATE", "");
            loadKey = bundle.getString("LOAD_KEY", "");


            isDataFound = summary != null;
            // Loaded only when there is at least one value; found as soon as a summary exists.
            isDataLoaded = values != null && !values.isEmpty();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_patient_result, container, false);

        loadingProgressLayout = view.findViewById(R.id.fragment_patient_result_loading_progress_bar_layout);
        // Stays visible until the chart calls onGraphLoaded.
        loadingProgressLayout.setVisibility(View.VISIBLE);

        // Setup recycler
        recyclerView = view.findViewById(R.id.recycler_view);

        if (adapter == null) {
            // Created only once, so a recreated view reuses the existing adapter and its items.
            adapter = new ResultAdapter(getActivity(), getAdapterItems(), isDataFound, isDataLoaded, this, this);
        }

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Setup the toolbar
        toolbar = view.findViewById(R.id.toolbar);
        // Requires a summary here; it comes only from the fragment arguments.
        toolbar.setTitle(summary.getName());
        ((AppCompatActivity)view.getContext()).setSupportActionBar(toolbar);
        if (showActionBar) ((AppCompatActivity)view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (adapter != null) {

            // Inserts when a description URL exists and the link value was never added or is no
            // longer in the current list.
            if (summary.getDescriptionURL() != null && !summary.getDescriptionURL().isEmpty()
                    && (descriptionValue == null || !summary.getValues().contains(descriptionValue))) {
                descriptionValue = new ResultValue();
                descriptionValue.setDescriptionURL(summary.getDescriptionURL());
                descriptionValue.setTimestamp(new Date());

                // Inserts a synthetic value carrying the link at the front of the list; it is added
                // only once, since this mutates the summary's own list.
                summary.getValues().add(0, descriptionValue);
            }

            adapter.setItems(summary.getValues());
            adapter.notifyDataSetChanged();
        }

        setupErrorInformation();

        // The items shown are rebuilt from the summary: chart first, then the values, so an
        // inserted description value appears right after the chart.
        adapter.setItems(getAdapterItems());
        adapter.notifyDataSetChanged();

        // Starts at the top so the chart is in view.
        recyclerView.scrollToPosition(0);

        return view;
    }

    @Override
    public void onGraphLoaded() {
        // View changes must run on the UI thread; runOnUiThread runs the hide at once if already
        // there.
        requireActivity().runOnUiThread(this::hideLoadingProgress);
    }

    public void setupErrorInformation() {

        // Configures the empty cell with a retry action, an error title and the vital signs icon.
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(this::onRetryClicked);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_vital_signs_error_retrieving_title_text), null, null, R.drawable.alrizo_universal_patient_icon_vitalsigns);
    }
}
