/*
 * Shows the patient's allergy list in a swipe-to-refresh RecyclerView. loadData resets the flags,
 * shows a single loading cell, disables swipe and starts a DataHelper request with this fragment
 * as listener. onRequestSuccess and onRequestFailure then replace the cells with one cell per
 * allergy, a no-data empty cell, or an error empty cell offering retry. formatForSharing reuses
 * the request and dataHelper fields for a PDF report request with a separate listener.
 * onCreateView must run before loadData, because the adapter and swipeRefreshLayout are created
 * there.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.EmrRequest;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.AllergiesAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.AllergiesCell;
import edu.alrizo.alrizo.model.patient.Allergy;
import edu.alrizo.alrizo.model.response.patient.AllergiesResponse;
import edu.alrizo.alrizo.model.response.patient.PdfReportResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AllergiesFragment extends BaseAuthenticatedPatientFragment<AllergiesResponse> {

    /**
     * Replaced with a new list on each state change rather than mutated.
     */
    public List<AllergiesCell> allergyCells = new ArrayList<>();

    /**
     * A null or empty input yields an empty list; otherwise there is one cell per allergy, in
     * input order.
     */
    private List<AllergiesCell> createAllergyCells(List<Allergy> allergies) {
        List<AllergiesCell> cells = new ArrayList<>();
        if(allergies != null && allergies.size() > 0) {
            for (Allergy allergy : allergies) {
                cells.add(new AllergiesCell(allergy));
            }
        }
        return cells;
    }

    /**
     * The clicked view is ignored; a retry reruns the full load, including the loading cell.
     */
    private void onRetryClick(View view) {
        loadData();
    }

    /**
     * Error state: title plus a retry button wired to onRetryClick, with no subtitle.
     */
    private void setupErrorInformation() {
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_allergies_error_retrieving_title_text),
                null, null,
                R.drawable.alrizo_universal_patient_icon_allergies, getStringResource(R.string.retry), this::onRetryClick);
    }

    /**
     * No-data state: title, subtitle label and message, and no button.
     */
    private void setupNoDataInformation() {
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_allergies_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_allergies_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_allergies_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_allergies, null, null);
    }

    @Override
    public void formatForSharing() {

        // The print endpoint is called with "POST", while loadData passes "" for the list request.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.ALLERGIES_PRINT), "POST");

        // Must run before the DataHelper is built, because the listener field it prepares is
        // passed to the constructor.
        setupFormatForSharingListener();
        // Overwrites dataHelper, so the field no longer refers to the list request's helper.
        dataHelper = new DataHelper(
                getActivity(),
                PdfReportResponse.class,
                (EmrRequest) request,
                formatForSharingResponseWebServiceRequestListener,
                getUserName(),
                getPassword(),
                getAzureAccessToken(),
                getDeviceId());
        // The base class's sharing step runs before the request is started.
        super.formatForSharing();
        dataHelper.attemptRequest();
    }

    @Override
    public String getAnalyticsPage() {
        return "allergies";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_health_record_allergies);
    }

    @Override
    public void loadData() {
        super.loadData();

        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.ALLERGIES_LIST), "");

        dataHelper = new DataHelper<>(
                 getActivity(),
                AllergiesResponse.class,
                request,
                this,
                getUserName(),
                getPassword(),
                getAzureAccessToken(),
                getDeviceId());

        // Both flags start false, so the adapter renders the loading state.
        isDataFound = false;
        isDataLoaded = false;

        allergyCells = new ArrayList<>();
        // A single LOADING cell acts as the progress indicator until a callback replaces it.
        allergyCells.add(new AllergiesCell(CellType.LOADING));

        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(allergyCells);

        // Swipe is disabled so a second pull can't start another request. isDataLoaded is false
        // here, so setRefreshing(false) hides the swipe spinner while the loading cell shows
        // progress.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(isDataLoaded);

        adapter.notifyDataSetChanged();

        // Started last, so the callbacks always replace the loading state set above.
        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> list = new ArrayList<>();
        list.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes the framework call onCreateOptionsMenu for this fragment.
        dataType = "Allergies";
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_patient_allergies, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        // An adapter that already exists is reused when the view is recreated, so its cells and
        // flags carry over.
        if(adapter == null) {
            adapter = new AllergiesAdapter(getActivity(), allergyCells, isDataLoaded, isDataFound);
        }

        Drawable dividerDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.recycler_view_line_divider_styled);
        // The divider lines are inset by the standard start and end margins.
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(
                getActivity(),
                dividerDrawable,
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is available only when data was already found; each pull reruns
        // loadData.
        swipeRefreshLayout.setEnabled(isDataFound);
        swipeRefreshLayout.setOnRefreshListener(this::loadData);

        toolbar = rootView.findViewById(R.id.toolbar);

        TextView titleTextView = toolbar.findViewById(R.id.toolbar_textview);

        ((AppCompatActivity) rootView.getContext()).setTitle(null);
        // The activity's title was just cleared, so only this toolbar TextView shows the screen
        // name.
        titleTextView.setText(R.string.fragment_patient_home_allergies_title);
        ((AppCompatActivity) rootView.getContext()).setSupportActionBar(toolbar);

        // The up arrow is shown only when the base class flag asks for it.
        if(showActionBar) {
            ((AppCompatActivity) rootView.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onRequestFailure(AllergiesResponse response) {
        super.onRequestFailure(response);

        // Loaded but not found, so the adapter shows the empty cell instead of loading or data
        // rows.
        isDataFound = false;
        isDataLoaded = true;

        // A minor-proxy error gets its own message and cell setup; every other failure gets the
        // generic error with retry.
        if(isMinorProxyError(response)) {
            trackTechnicalError(getTrackingString(R.string.screen_name_health_record_allergies), getString(R.string.minor_proxy_alert));
            setupMinorProxyErrorInformation(R.drawable.alrizo_universal_patient_icon_allergies);
        } else {
            trackTechnicalError(getTrackingString(R.string.screen_name_health_record_allergies), getString(R.string.fragment_patient_allergies_error_retrieving_title_text));
            setupErrorInformation();
        }

        // Swipe stays disabled as loadData left it, so a reload comes from the empty cell's button
        // when one is set.
        allergyCells = new ArrayList<>();
        allergyCells.add(new AllergiesCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(new ArrayList<>(allergyCells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestSuccess(AllergiesResponse response) {
        super.onRequestSuccess(response);

        // A null response or a null list counts as a failure; an empty list counts as success with
        // no data.
        if(response == null  || response.getAllergies() == null) {
            onRequestFailure(response);
        } else {

            isDataLoaded = true;
            // For example, 3 allergies gives isDataFound true and three cells, while 0 gives false
            // and one EMPTY cell showing the no-data text.
            isDataFound = (response.getAllergies().size() != 0);

            allergyCells = new ArrayList<>();

            if(isDataFound) {
                allergyCells = createAllergyCells(response.getAllergies());
            } else {
                setupNoDataInformation();
                allergyCells.add(new AllergiesCell(CellType.EMPTY));
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            // Pull-to-refresh is re-enabled only when there are allergies to refresh.
            swipeRefreshLayout.setEnabled(isDataFound);
            adapter.setItems(new ArrayList<>(allergyCells));
            adapter.notifyDataSetChanged();
        }
    }
}
