/*
 * Shows one vital sign in detail. requestVitalSigns asks for results matching the current
 * summary's name from a given date, and its listener turns the reply into list cells or into a
 * single loading or empty cell. When the first result has values it replaces the summary, and
 * getAdapterItems rebuilds the cells from it. onResume sends the first request, and a click on the
 * summary header repeats it with no date.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.View;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.ResultCell;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.model.request.patient.VitalSignRequest;
import edu.alrizo.alrizo.model.response.patient.ResultsResponse;

import java.util.ArrayList;
import java.util.List;

public class VitalSignFragment extends BaseResultFragment {

    /**
     * Results of the last successful reply; while this is empty, onResume sends the request again.
     */
    public List<ResultSummary> summaries = new ArrayList<>();
    /**
     * Date of the last request. onCreate seeds it from loadKey, and onResume reuses it.
     */
    public String requestDate;
    public String oldestLoadDate;

    /**
     * Retry goes through the base class's loadData, not through requestVitalSigns.
     */
    private void retryLoad(View view) {
        loadData();
    }

    private void requestVitalSigns(String date) {
        // This calls the base handler, not the override below, so the two methods do not call each
        // other in a loop.
        super.onSummaryHeaderClicked();

        // Without a summary there is no name to request, so nothing is sent.
        if (summary == null) {
            return;
        }

        requestDate = date;

        request = new VitalSignRequest("MyAlriZo", getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.VITAL_SIGNS_LIST),
                date, summary.getName());

        dataHelper = new DataHelper<>(getActivity(), ResultsResponse.class, request,
                new WebServiceRequestListener<ResultsResponse>() {
                    @Override
                    public void onRequestFailure(ResultsResponse response) {
                        // On failure the list holds one EMPTY cell with retry, marked as loaded
                        // but not found, and is scrolled back to the top.
                        if (adapter != null) {
                            cells = new ArrayList<>();
                            cells.add(new ResultCell(CellType.EMPTY));
                            setupErrorInformation();
                            adapter.setItems(cells);
                            adapter.setDataFound(false);
                            adapter.setDataLoaded(true);
                            adapter.notifyDataSetChanged();
                        }

                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    }

                    @Override
                    public void onRequestSuccess(ResultsResponse response) {
                        // A null or empty result is shown the same way as a failure: an empty
                        // cell with retry.
                        if (response == null || response.getResults() == null || response.getResults().size() == 0) {
                            onRequestFailure(response);
                        } else {
                            // A request with no date turns the chart off, just as a header click
                            // does.
                            if (date == null || date.isEmpty()) {
                                chartEnabled = false;
                            }

                            // Both date fields take the reply's oldest load date; oldestLoadDate
                            // is shown on the summary cell when the chart is on.
                            lastLoadDate = response.getOldestLoadDate();
                            summaries = response.getResults();
                            oldestLoadDate = response.getOldestLoadDate();

                            // The summary is replaced by the first result only when that result
                            // has values.
                            if (summaries.get(0).getValues() != null && !summaries.get(0).getValues().isEmpty()) {
                                summary = summaries.get(0);
                                values = summary.getValues();
                                getAdapterItems();

                                if (adapter != null) {
                                    adapter.setItems(cells);
                                    adapter.setDataFound(true);
                                    adapter.setDataLoaded(true);
                                    adapter.notifyDataSetChanged();
                                }

                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }

                            // getAdapterItems rebuilds cells, so after it the chart cell is first
                            // when the list held by the adapter is not empty.
                            if (cells != null && !cells.isEmpty()) {
                                cells.get(0).setGraphLoaded(false);
                            }
                        }
                    }

                    @Override
                    public void onRequestCancelled() {
                        // A cancelled request shows the same retry cell as a failure.
                        onRequestFailure(null);
                    }

                    @Override
                    public void onRequestStarted() {
                        // While the request is waiting, the list holds one LOADING cell.
                        if (adapter != null) {
                            cells = new ArrayList<>();
                            cells.add(new ResultCell(CellType.LOADING));
                            adapter.setItems(cells);
                            adapter.setDataLoaded(false);
                            adapter.setDataFound(false);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRequestEnded() {
                    }
                }, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        loadingProgressLayout.setVisibility(View.VISIBLE);
        dataHelper.attemptRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataType = "VitalSign";
        // oldestLoadDate starts from the lastLoadDate left by the base class. A non-empty loadKey
        // becomes the first request date; otherwise the date is null.
        oldestLoadDate = lastLoadDate;

        requestDate = (loadKey != null && !loadKey.isEmpty()) ? loadKey : null;
    }

    @Override
    public List<ResultCell> getAdapterItems() {
        // Cells are rebuilt from scratch and stay empty without a summary or its values. For
        // example, a summary with three values gives six cells: chart, summary, values header and
        // three value rows.
        cells = new ArrayList<>();

        values = (summary != null) ? summary.getValues() : null;

        if (summary != null && summary.getValues() != null) {
            cells.add(new ResultCell(CellType.RESULT_SUMMARY_CHART, summary, chartEnabled));
            // The summary cell gets the display form of oldestLoadDate only when the chart is
            // enabled.
            cells.add(new ResultCell(CellType.RESULT_SUMMARY, summary, chartEnabled, chartEnabled ? getDisplayDate(oldestLoadDate) : null));
            cells.add(new ResultCell(CellType.RESULT_SUMMARY_VALUES_HEADER, chartEnabled));

            for (ResultValue value : values) {
                cells.add(new ResultCell(CellType.RESULT_VALUES, value));
            }
        }

        return cells;
    }

    @Override
    public String getAnalyticsPage() {
        return "vital sign detail";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_vital_signs_weight);
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> customDimensions = new ArrayList<>();

        // One custom dimension, index 1 with the value Patient, goes with the page view.
        customDimensions.add(new AnalyticsKeyValueIntString(1, "Patient"));

        logAnalyticsPageView(customDimensions);
    }

    @Override
    public void onSummaryHeaderClicked() {
        // A header click asks again with no date, so a successful reply turns the chart off.
        requestVitalSigns(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request is sent only when nothing has loaded yet, so resuming a screen that already
        // holds results sends nothing.
        if (summaries == null || summaries.isEmpty()) {
            requestVitalSigns(requestDate);
        }
    }

    @Override
    public void setupErrorInformation() {
        // The retry text and listener are set apart from the empty cell's title and icon.
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        final VitalSignFragment fragment = this;
        adapter.setEmptyCellActionCardViewListener((view) -> fragment.retryLoad(view));
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_vital_signs_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_vitalsigns);
    }
}
