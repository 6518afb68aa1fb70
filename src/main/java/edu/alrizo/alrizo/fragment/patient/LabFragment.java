/*
 * Shows one lab result's detail as a list and reloads it from the lab orders service. loadOrders
 * sends an OrdersRequest for the current summary's name and an optional order key. Its listener
 * first swaps in a loading cell, then either rebuilds the result cells from the summary or shows a
 * retry card. When the first returned order holds exactly one lab, that lab replaces the summary
 * before the cells are rebuilt. getAdapterItems turns the summary into chart, summary, header and
 * per-value cells, and showResultCells hands them to the adapter.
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
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;
import edu.alrizo.alrizo.model.request.patient.OrdersRequest;
import edu.alrizo.alrizo.model.response.patient.OrdersResponse;

import java.util.ArrayList;
import java.util.List;

public class LabFragment extends BaseResultFragment {

    public List<OrdersSummary> orders = new ArrayList<>();
    public String loadDate;
    public String orderKey;

    private void retryLoad(View view) {
        loadOrders(orderKey);
    }

    public final void loadOrders(String orderKey) {
        // Calls the base class's header handler, not this class's override, because the override
        // itself calls loadOrders(null) and would recurse. The request below needs summary for its
        // name, so nothing is sent without one.
        super.onSummaryHeaderClicked();
        if (summary == null)
            return;
        // Kept so that the retry card and onResume reload with the same key.
        this.orderKey = orderKey;
        request = new OrdersRequest("MyAlriZo",
                getCurrentIdentity().getSessionId(),
                getCurrentPatient().getId(),
                Urls.McAppUrl.Companion.get(Urls.McAppUrl.LAB_ORDERS),
                null,
                orderKey,
                summary.getName());

        dataHelper = new DataHelper<>(getActivity(), OrdersResponse.class, request, new WebServiceRequestListener<OrdersResponse>() {
            @Override
            public void onRequestStarted() {
                // A single LOADING cell replaces the list, flagged neither loaded nor found, until
                // the success or failure callback rebuilds it.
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

            @Override
            public void onRequestSuccess(OrdersResponse result) {
                // An empty or missing order list keeps the current summary and shows its cells in
                // place of the loading cell shown by onRequestStarted.
                if (result == null || result.getOrders() == null || result.getOrders().size() == 0) {
                    showResultCells();
                    return;
                }

                // A load without an order key, as from a header click, turns the chart off, so
                // getAdapterItems then passes no display date.
                if (orderKey == null || orderKey.isEmpty()) {
                    chartEnabled = false;
                }

                LabFragment.this.lastLoadDate = result.getOldestDate();
                LabFragment.this.orders = result.getOrders();
                loadDate = result.getOldestDate();
                OrdersSummary testOrder = orders.get(0);
                // Only an order with exactly one lab replaces summary and values; with several
                // labs the earlier summary stays, and just the date and orders change.
                if (testOrder.getLabs() != null && !testOrder.getLabs().isEmpty() && testOrder.getLabs().size() == 1) {
                    summary = (ResultSummary) testOrder.getLabs().get(0);
                    values = ((ResultSummary) testOrder.getLabs().get(0)).getValues();
                }
                showResultCells();

            }

            @Override
            public void onRequestFailure(OrdersResponse result) {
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
            public void onRequestCancelled() {
                // Cancellation shows the same EMPTY retry cell as a failure.
                onRequestFailure(null);
            }
        }, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        loadingProgressLayout.setVisibility(View.VISIBLE);
        dataHelper.attemptRequest();
    }

    /**
     * getAdapterItems rebuilds the cells field, so the list passed to the adapter below is that
     * same freshly built list. The first cell, which is the chart when the summary has values,
     * gets graph loaded set to false.
     */
    private void showResultCells() {
        List<ResultCell> items = getAdapterItems();
        if (!items.isEmpty()) {
            items.get(0).setGraphLoaded(false);
        }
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

    @Override
    public List<ResultCell> getAdapterItems() {
        // With summary holding 3 values and the chart on, this yields 6 cells: chart, summary with
        // the display date of loadDate, values header, then 3 value cells. A null summary or null
        // values give an empty list.
        cells = new ArrayList<>();
        values = summary != null ? summary.getValues() : null;
        if (summary != null && summary.getValues() != null) {
            cells.add(new ResultCell(CellType.RESULT_SUMMARY_CHART, summary, chartEnabled));
            cells.add(new ResultCell(CellType.RESULT_SUMMARY, summary, chartEnabled, chartEnabled ? getDisplayDate(loadDate) : null));
            cells.add(new ResultCell(CellType.RESULT_SUMMARY_VALUES_HEADER, chartEnabled));
            for (ResultValue value : values) {
                cells.add(new ResultCell(CellType.RESULT_VALUES, value));
            }
        }
        return cells;
    }

    @Override
    public String getAnalyticsPage() {
        return "lab result detail";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_lab_values);
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> properties = new ArrayList<>();

        properties.add(new AnalyticsKeyValueIntString(1, "Patient"));

        logAnalyticsPageView(properties);
    }

    /**
     * A header click reloads with no order key, which also disables the chart on success.
     */
    @Override
    public void onSummaryHeaderClicked() {
        loadOrders(null);
    }

    // region Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataType = "Lab";
        loadDate = lastLoadDate;
        // An empty load key is treated as none, so loadOrders gets null and a successful load
        // turns the chart off.
        orderKey = loadKey != null && !loadKey.isEmpty() ? loadKey : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // orders starts empty and only a non-empty response fills it, so each resume reloads until
        // an order list arrives.
        if (orders == null || orders.isEmpty()) {
            loadOrders(orderKey);
        }
    }

    @Override
    public void setupErrorInformation() {
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        // Retry reloads with the orderKey of the last loadOrders call.
        adapter.setEmptyCellActionCardViewListener(view -> retryLoad(view));
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_lab_results_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    // endregion
}
