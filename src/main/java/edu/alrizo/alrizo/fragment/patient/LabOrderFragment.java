/*
 * Shows the labs of one order as a list and opens a single lab's detail on tap. onCreate reads the
 * order, last load date and load key from the arguments and sends an OrdersRequest for the order's
 * id. onCreateView builds the adapter and calls loadData, which turns the order into a header, an
 * optional comment, one cell per lab and a contact-care-team cell, or else an EMPTY no-data cell.
 * After the first layout, the list's on-screen rectangle is passed to the adapter as the
 * visualizer margin. The order, date and key go into the saved instance state and are read back in
 * onActivityCreated.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.LabActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.LabOrderAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.LabOrderCell;
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.request.patient.OrdersRequest;
import edu.alrizo.alrizo.model.response.patient.OrdersResponse;
import edu.alrizo.alrizo.utility.EpicLibrary;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LabOrderFragment extends BaseAuthenticatedPatientFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<LabOrderCell> {

    /**
     * Null until the first global layout, so the adapter is created with null and receives the
     * measured rectangle later.
     */
    public Rect visualizerMargin;
    public OrdersSummary ordersSummary;
    /**
     * Taken from ordersSummary.getLabs(); buildCells sizes its per-lab cells from this list, so it
     * must belong to the same order.
     */
    public List<ResultSummary> labs = new ArrayList<>();
    public List<LabOrderCell> cells = new ArrayList<>();
    public String lastLoadDate = "";
    public String loadKey;

    @Override
    public void onClick(LabOrderCell item, int position) {
        // RESULT_SUMMARY opens LabActivity with the identity, patient, tapped lab, last load date
        // and load key. CONTACT_CARE_TEAM opens message compose and passes
        // showEpicAccessDeniedDialog as its callback. Other cell types do nothing.
        switch (item.getCellType()) {
            case RESULT_SUMMARY:
                ResultSummary summary = item.getLab();
                if (summary != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CURRENT_IDENTITY", getCurrentIdentity());
                    bundle.putParcelable("CURRENT_PATIENT", getCurrentPatient());
                    bundle.putParcelable("RESULT", summary);
                    bundle.putString("LAST_LOAD_DATE", lastLoadDate);
                    bundle.putString("LOAD_KEY", loadKey);
                    Intent intent = new Intent(getActivity(), LabActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case CONTACT_CARE_TEAM:
                if (getActivity() != null) {
                    // Without an activity there is no context to compose from, so the tap falls
                    // through to break.
                    EpicLibrary.Companion.launchMessageCompose(getCurrentPatient(), getActivity(), this::showEpicAccessDeniedDialog);
                    return;
                }
                break;
            default:
                break;
        }

    }

    private void setupVisualizerMargin(View view) {
        // A one-shot layout listener: after layout, when sizes are known, it measures the recycler
        // view's visible rectangle in global coordinates, hands it to a LabOrderAdapter and
        // redraws. It then removes itself so that later layouts don't repeat the work.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                visualizerMargin = new Rect();
                recyclerView.getGlobalVisibleRect(visualizerMargin);
                if (adapter instanceof LabOrderAdapter) {
                    ((LabOrderAdapter) adapter).setLabDataVisualizerMargin(visualizerMargin);
                    adapter.notifyDataSetChanged();
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void retryLoadData(View view) {
        loadData();
    }

    /**
     * Error variant of the empty cell: a title plus a retry card that calls loadData.
     */
    private void setupErrorInformation() {
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(view -> retryLoadData(view));
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_lab_results_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    /**
     * No-data variant: title, subtitle label and message, and no action card, so the card listener
     * is cleared.
     */
    private void setupNoDataInformation() {
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_lab_results_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_lab_results_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_lab_results_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_labs);
    }

    @Override
    public String getAnalyticsPage() {
        return "lab order details";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_lab_result);
    }

    @Override
    public void loadData() {
        // Runs the base load first, then builds cells from the ordersSummary and labs already held
        // in the fragment.
        super.loadData();
        // With no order or no labs, the EMPTY cell is given to the adapter, marked as loaded with
        // no data found.
        if (ordersSummary == null || labs == null || labs.size() <= 0) {
            cells = new ArrayList<>();
            cells.add(new LabOrderCell(CellType.EMPTY));
            setupNoDataInformation();
            isDataFound = false;
            isDataLoaded = true;
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
            return;
        }

        // An order whose getLabs() is null or empty yields no cells from buildCells, and the
        // fragment is then marked neither found nor loaded.
        cells = buildCells(ordersSummary);

        // With cells present, both found and loaded become true and the adapter gets the list.
        isDataFound = cells != null && cells.size() > 0;
        isDataLoaded = isDataFound;
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);

        if (cells != null && cells.size() > 0) {
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        } else {
            setupNoDataInformation();
            cells = new ArrayList<>();
            cells.add(new LabOrderCell(CellType.EMPTY));
        }
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> properties = new ArrayList<>();

        properties.add(new AnalyticsKeyValueIntString(1, "Patient"));

        logAnalyticsPageView(properties);
    }

    /**
     * Example: an order with a comment and 2 labs gives 5 cells: HEADER, COMMENT, the lab cells
     * for index 0 and 1, then CONTACT_CARE_TEAM. An order with null or empty labs gives an empty
     * list.
     */
    public final List<LabOrderCell> buildCells(OrdersSummary orderSummary) {
        List<LabOrderCell> returnCells = new ArrayList<>();
        if (orderSummary.getLabs() != null && orderSummary.getLabs().size() > 0) {
            returnCells.add(new LabOrderCell(CellType.HEADER, orderSummary));
            if (orderSummary.hasComment()) {
                returnCells.add(new LabOrderCell(CellType.COMMENT, orderSummary));
            }
            // Counts labs, not orderSummary.getLabs(); the two are the same list when both come
            // from ordersSummary.
            for (int i = 0; i < labs.size(); i++) {
                returnCells.add(new LabOrderCell(orderSummary, i));
            }

            returnCells.add(new LabOrderCell(CellType.CONTACT_CARE_TEAM));
        }

        return returnCells;
    }


    // region Fragment Lifecycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the same three keys that onSaveInstanceState writes, and found and loaded
        // follow whether an order came back. A restored bundle without RESULT sets ordersSummary,
        // the date and the key to null.
        if (savedInstanceState != null) {
            ordersSummary = (OrdersSummary) savedInstanceState.getParcelable("RESULT");
            lastLoadDate = savedInstanceState.getString("LAST_LOAD_DATE");
            loadKey = savedInstanceState.getString("LOAD_KEY");
            if (ordersSummary != null) {
                labs = ordersSummary.getLabs();
            }

            isDataFound = ordersSummary != null;
            isDataLoaded = ordersSummary != null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments carry the order under RESULT plus the date and key; a missing date or key
        // becomes an empty string.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ordersSummary = (OrdersSummary) bundle.getParcelable("RESULT");
            lastLoadDate = bundle.getString("LAST_LOAD_DATE", "");
            loadKey = bundle.getString("LOAD_KEY", "");
            if (ordersSummary != null) {
                labs = ordersSummary.getLabs();
            }
        }

        isDataFound = ordersSummary != null;
        isDataLoaded = ordersSummary != null;

        // Sent on every creation, with the order id when an order was given.
        requestOrderDetail();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view_base_with_collapsing_toolbar, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerViewDividerItemDecoration drawableItemDecoration = new RecyclerViewDividerItemDecoration(getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin),
                false);
        recyclerView.addItemDecoration(drawableItemDecoration);
        // The adapter starts with the current cells and flags; loadData then replaces its items
        // before the adapter is attached to the recycler view.
        adapter = new LabOrderAdapter(getActivity(), cells, isDataLoaded, isDataFound, this, visualizerMargin);

        loadData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Registered after the adapter is set, so the measured margin reaches that same adapter.
        setupVisualizerMargin(view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // After the title is set, the toolbar becomes the host activity's action bar with an up
        // arrow, which requires the view's context to be an AppCompatActivity.
        toolbar.setTitle(getStringResource(R.string.fragment_patient_home_lab_order_title));
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

    /* Always call super first when overriding this method. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without an order, so the three keys are written together or not at all.
        if (ordersSummary != null) {
            outState.putParcelable("RESULT", ordersSummary);
            outState.putString("LAST_LOAD_DATE", lastLoadDate);
            outState.putString("LOAD_KEY", loadKey);
        }
    }

    // endregion

    // region Data Requests

    public final void requestOrderDetail() {
        // Asks the lab orders endpoint for the order's id, or for null when no order was passed.
        request = new OrdersRequest("MyAlriZo",
                getCurrentIdentity().getSessionId(),
                getCurrentPatient().getId(),
                Urls.McAppUrl.Companion.get(Urls.McAppUrl.LAB_ORDERS),
                ordersSummary != null ? ordersSummary.getId() : null);

        dataHelper = new DataHelper<>(getActivity(), OrdersResponse.class, request, new WebServiceRequestListener() {
            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onRequestEnded() {

            }

            @Override
            public void onRequestSuccess(MobileResponse result) {
            }

            @Override
            public void onRequestFailure(MobileResponse result) {
            }

            @Override
            public void onRequestCancelled() {

            }
        }, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        dataHelper.attemptRequest();
    }

    // endregion
}
