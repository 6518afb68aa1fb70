/*
 * Shows the patient's immunizations grouped under headers. loadData shows a loading cell and
 * requests the grouped list, and onRequestSuccess or onRequestFailure replace the cells and the
 * flags the adapter draws from. The loaded and found flags also drive the share menu item, so a
 * successful response invalidates the options menu to recompute its visibility. Sharing goes
 * through formatForSharing, which reuses the request and dataHelper fields for a PDF report
 * request with its own listener. onCreateView has to run before loading, because it creates the
 * adapter and the swipe layout.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.EmrRequest;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.ImmunizationsAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.ImmunizationsCell;
import edu.alrizo.alrizo.model.patient.Immunization;
import edu.alrizo.alrizo.model.patient.ImmunizationGroup;
import edu.alrizo.alrizo.model.response.patient.ImmunizationsGroupedResponse;
import edu.alrizo.alrizo.model.response.patient.PdfReportResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ImmunizationsFragment extends BaseAuthenticatedPatientFragment<ImmunizationsGroupedResponse>
{


    public List<ImmunizationGroup> groups = new ArrayList<>();
    /**
     * Cells the list draws: one header per group followed by that group's immunizations, or a
     * single loading or empty cell.
     */
    public List<ImmunizationsCell> cells = new ArrayList<>();


    @Override
    public void onRequestFailure(ImmunizationsGroupedResponse response)
    {
        // Loaded with nothing found; the messages set next decide what the empty cell says.
        isDataFound = false;
        isDataLoaded = true;

        // Minor proxy errors get their own text with the immunizations icon; other failures,
        // including a null response handed on from onRequestSuccess, get a retry card.
        if (isMinorProxyError(response))
        {
            setupMinorProxyErrorInformation(R.drawable.alrizo_universal_patient_icon_immunizations);
        }
        else
        {
            setupErrorInformation();
        }
        // Previous cells are dropped, so a failed reload shows only the empty cell.
        cells = new ArrayList<>();
        cells.add(new ImmunizationsCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(cells);

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRequestSuccess(ImmunizationsGroupedResponse response)
    {
        super.onRequestSuccess(response);
        // A null response or a null group list counts as failure; an empty group list is a valid
        // empty result.
        if (response != null && response.getImmunizationGroups() != null)
        {
            isDataLoaded = true;

            // Found is judged by the number of groups, not of immunizations, so one group with no
            // immunizations counts as found and shows just its header.
            isDataFound = response.getImmunizationGroups().size() != 0;

            cells = new ArrayList<>();
            if (isDataFound)
            {
                cells = toCells(response.getImmunizationGroups());
            }
            else
            {
                // The empty-cell text is set before the cell is added, so the redraw shows the
                // no-data message.
                setupNoDataInformation();
                cells.add(new ImmunizationsCell(CellType.EMPTY));
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            swipeRefreshLayout.setEnabled(isDataFound);
            // The adapter is given a copy of cells, so it does not share that list object with the
            // field.
            adapter.setItems(new ArrayList<>(cells));

            adapter.notifyDataSetChanged();
            // Share visibility depends on the flags just set, so the menu is rebuilt; the activity
            // check skips this when the response arrives after the fragment has detached.
            if (getActivity() != null)
            {
                getActivity().invalidateOptionsMenu();
            }
        }
        else
        {
            onRequestFailure(response);
        }
    }


    /**
     * Flattens groups into rows: a group with two immunizations followed by a group with one gives
     * five cells, header, two rows, header, one row. A null group list gives an empty list.
     */
    private List<ImmunizationsCell> toCells(List<ImmunizationGroup> groups)
    {
        List<ImmunizationsCell> cells = new ArrayList<>();
        if (groups != null)
        {
            for (ImmunizationGroup group : groups)
            {
                cells.add(new ImmunizationsCell(CellType.HEADER, group.getName()));
                for (Immunization immunization : group.getImmunizations())
                {
                    cells.add(new ImmunizationsCell(immunization));
                }
            }
        }

        return cells;
    }


    /**
     * The view argument is unused; the signature matches the empty cell's click listener.
     */
    private void retryLoading(View v)
    {
        loadData();
    }


    private void setupErrorInformation()
    {
        // The retry card reruns loadData, which shows the loading cell again before requesting.
        adapter.setEmptyCellActionCardText(getStringResource(R.string.retry));
        adapter.setEmptyCellActionCardViewListener(v -> ImmunizationsFragment.this.retryLoading(v));
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_immunizations_error_retrieving_title_text),
                null, null,
                R.drawable.alrizo_universal_patient_icon_immunizations);
    }


    private void setupNoDataInformation()
    {
        // Nulls clear any retry action an earlier failure left on the adapter.
        adapter.setEmptyCellActionCardText(null);
        adapter.setEmptyCellActionCardViewListener(null);
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_immunizations_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_immunizations_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_immunizations_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_immunizations);
    }


    @Override
    public void formatForSharing()
    {
        // The shared request and dataHelper fields are overwritten for the print request; the next
        // loadData builds fresh ones.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.IMMUNIZATIONS_PRINT), "");
        // The listener must be set up first, because its current value is passed into the
        // DataHelper on the next line.
        setupFormatForSharingListener();
        // The PDF response goes to formatForSharingResponseWebServiceRequestListener, not to
        // onRequestSuccess, so the list cells are left alone.
        dataHelper = new DataHelper<>(getActivity(), PdfReportResponse.class, (EmrRequest)request,
                formatForSharingResponseWebServiceRequestListener, getUserName(),
                getPassword(), getAzureAccessToken(), getDeviceId());

        // The base step runs before the request goes out.
        super.formatForSharing();

        dataHelper.attemptRequest();
    }


    @Override
    public String getAnalyticsPage()
    {
        return "immunizations";
    }


    @Override
    public void loadData()
    {
        // Immunizations-list URL, with an empty string as the second argument.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.IMMUNIZATIONS_LIST), "");
        // The fragment is the listener, so the answer comes back through onRequestSuccess or
        // onRequestFailure.
        dataHelper = new DataHelper<>(getActivity(), ImmunizationsGroupedResponse.class, request, this,
                getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());
        // With both flags false, the share item is hidden the next time the menu is built; the
        // list shows one loading cell until a callback replaces it.
        isDataFound = false;
        isDataLoaded = false;
        cells = new ArrayList<>();
        cells.add(new ImmunizationsCell(CellType.LOADING));

        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);

        // Pull-to-refresh is off during the load, and setRefreshing gets false, so the loading
        // cell shows progress rather than the pull spinner.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(isDataLoaded);

        adapter.notifyDataSetChanged();

        // Sent after the loading state is drawn, so the resets above cannot overwrite the
        // callback's result.
        dataHelper.attemptRequest();
    }


    @Override
    public void logAnalyticsPageView()
    {
        ArrayList<AnalyticsKeyValueIntString> analyticsKeyValues = new ArrayList<>();
        // One key-value pair, key 1 and value Patient.
        analyticsKeyValues.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(analyticsKeyValues);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets the base class's dataType field; setHasOptionsMenu makes the fragment take part in
        // menu building, which onCreateOptionsMenu depends on.
        dataType = "Immunizations";
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item shows only once data has loaded and at least one group was found;
        // onRequestSuccess invalidates the menu so this runs again after each successful load.
        inflater.inflate(R.menu.menu_patient_immunizations, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        if (shareMenuItem != null)
        {
            shareMenuItem.setVisible(isDataLoaded && isDataFound);
        }
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // An existing adapter is reused when the view is rebuilt, so loaded cells survive; no
        // click listener is passed to it.
        if (adapter == null)
        {
            adapter = new ImmunizationsAdapter(getActivity(), cells, isDataLoaded, isDataFound);
        }
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(
                getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin));
        recyclerView.addItemDecoration(itemDecoration);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh follows whether data was found; a pull reruns loadData.
        swipeRefreshLayout.setEnabled(isDataFound);
        swipeRefreshLayout.setOnRefreshListener(this::loadData);

        // setup the collapsing toolbar
        toolbar = view.findViewById(R.id.toolbar);
        // The title goes straight onto the toolbar and the up arrow is always shown; the casts
        // need an AppCompatActivity host.
        toolbar.setTitle(getStringResource(R.string.fragment_patient_home_immunizations_title));
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }
}
