/*
 * Lets the user pick values for one demographics field (race, state, country, county, ethnicity or
 * language) from a list fetched from the server. The PatientDemographicsItem read from the ITEM
 * argument is both input and output: onClick and the clear action edit its selection in place,
 * createCells marks the rows that match it, and onBackPressed returns it under the same key as the
 * activity result. loadData builds a DemographicsCategoriesRequest for the item's category and
 * runs it through a DataHelper, and the success and failure handlers replace categoryCells and
 * push them to the adapter. Whether the item is multi-select decides the menu, how taps change the
 * selection and when clearing is enabled.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.DemographicsCategoriesAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.cell.patient.DemographicsCategoriesCell;
import edu.alrizo.alrizo.model.patient.IdNameStringString;
import edu.alrizo.alrizo.model.patient.PatientDemographicsItem;
import edu.alrizo.alrizo.model.request.patient.DemographicsCategoriesRequest;
import edu.alrizo.alrizo.model.response.patient.DemographicsCategoriesResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DemographicsCategoriesFragment extends BaseAuthenticatedPatientFragment<DemographicsCategoriesResponse>
    implements RecyclerViewAdapter.ItemClickListener<DemographicsCategoriesCell> {

    public List<IdNameStringString> idNameStrings = new ArrayList<>();
    /**
     * Rows currently shown; selection flags are changed in place and the adapter then gets a copy
     * of this list, while loadData hands over the list itself.
     */
    public List<DemographicsCategoriesCell> categoryCells = new ArrayList<>();
    /**
     * Set in onCreate from the ITEM argument; onClick, createCells and onPrepareOptionsMenu use it
     * directly, so they rely on that argument being present.
     */
    public PatientDemographicsItem demographicsItem;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        // The adapter field outlives the view, so a recreated view reuses the existing adapter;
        // this fragment is its click listener, which routes row taps to onClick.
        if (adapter == null) {
            adapter = new DemographicsCategoriesAdapter(getActivity(), categoryCells, isDataLoaded, isDataFound, this);
        }

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(),
            ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled), getResources()
            .getDimensionPixelSize(R.dimen.standard_start_margin), getResources()
            .getDimensionPixelSize(R.dimen.standard_end_margin)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setAdapter(adapter);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the clear action is added.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            demographicsItem = getArguments().getParcelable("ITEM");
        }

        // Both flags start false so the adapter stays in its not-loaded state until a response
        // arrives.
        isDataFound = false;
        isDataLoaded = false;
    }

    @Override
    public void onClick(DemographicsCategoriesCell category, int position) {
        // Rows with no value are ignored.
        if (category != null && category.getIdNameStringString() != null) {
            boolean isAlreadySelected = false;

            // Multi-select toggles: the selection list is searched by id ignoring case, a match is
            // removed and a miss is appended. Example: with A and B selected, tapping a row with
            // id a removes A, while tapping C adds it.
            if (demographicsItem.isMultiSelectItem()) {
                IdNameStringString itemToRemove = null;

                if (demographicsItem.getIdNameStringStrings() == null) {
                    demographicsItem.setIdNameStringStrings(new ArrayList<>());
                }

                for (IdNameStringString selectedItem : demographicsItem.getIdNameStringStrings()) {
                    if (selectedItem.getId().equalsIgnoreCase(category.getIdNameStringString().getId())) {
                        isAlreadySelected = true;
                        itemToRemove = selectedItem;
                        break;
                    }
                }

                if (isAlreadySelected) { // If already there remove it
                    demographicsItem.getIdNameStringStrings().remove(itemToRemove);
                } else {
                    demographicsItem.getIdNameStringStrings().add(category.getIdNameStringString());
                }
            } else {
                // Single-select replaces the value; isAlreadySelected stays false, so the tapped
                // row is always marked selected below and tapping it again does not clear it.
                demographicsItem.setIdNameStringString(category.getIdNameStringString());
            }

            // Rows are matched to the tapped row by name ignoring case, while the selection list
            // above is matched by id; in single mode every row is cleared first, so only the
            // matching row ends up selected.
            for (DemographicsCategoriesCell matchItem : categoryCells) {
                if (!demographicsItem.isMultiSelectItem()) {
                    matchItem.setSelected(false);
                }

                if (matchItem.getIdNameStringString().getName()
                    .equalsIgnoreCase(category.getIdNameStringString().getName())) {
                    matchItem.setSelected(!isAlreadySelected);
                }
            }

            if (adapter != null) {
                adapter.setItems(new ArrayList<>(categoryCells));
                adapter.notifyDataSetChanged();
            }

            if (getActivity() != null) {
                // Invalidating the menu makes onPrepareOptionsMenu run again, so the clear
                // action's enabled state follows the new selection.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onRequestFailure(DemographicsCategoriesResponse response) {
        super.onRequestFailure(response);

        isDataFound = false;
        isDataLoaded = true;

        // Shows one EMPTY cell with the error title, pawn icon and a retry button wired to retry,
        // which calls loadData again.
        setupErrorInformation();

        categoryCells = new ArrayList<>();
        categoryCells.add(new DemographicsCategoriesCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(new ArrayList<>(categoryCells));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestSuccess(DemographicsCategoriesResponse response) {
        super.onRequestSuccess(response);

        // A null response or a null category list is handled as a failure.
        if (response == null || response.getCategories() == null) {
            onRequestFailure(response);
        } else {
            isDataLoaded = true;
            // An empty list goes through onRequestFailure(null), which replaces categoryCells with
            // the single EMPTY cell; that list is then what the statements below hand to the
            // adapter, with isDataFound still false.
            isDataFound = response.getCategories().size() != 0;
            categoryCells = new ArrayList<>();

            if (isDataFound) {
                categoryCells = createCells(response.getCategories());
            } else {
                onRequestFailure(null);
            }

            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            adapter.setItems(new ArrayList<>(categoryCells));

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty string when there is no item, no category id, or a type without a case
     * here.
     */
    private String getTitle() {
        String title = "";

        if (demographicsItem != null && demographicsItem.getCategoryId() != null) {
            switch (demographicsItem.getType()) {
                case RACE:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_race);
                    break;
                case STATE:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_state);
                    break;
                case COUNTRY:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_country);
                    break;
                case COUNTY:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_county);
                    break;
                case ETHNICITY:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_ethnicity);
                    break;
                case LANGUAGE:
                    title = getStringResource(R.string.fragment_patient_demographics_categories_language);
                    break;
                default:
                    break;
            }
        }

        return title;
    }

    /**
     * Marks each incoming value as selected when it matches the item's current selection: by id
     * against the list in multi-select mode, by name against the single value otherwise. Example:
     * multi-select with X selected and incoming X and Y gives X selected and Y not. A null or
     * empty input gives an empty list.
     */
    private List<DemographicsCategoriesCell> createCells(List<IdNameStringString> incomingIdNameStrings) {
        List<DemographicsCategoriesCell> cells = new ArrayList<>();

        if (incomingIdNameStrings != null && incomingIdNameStrings.size() > 0) {
            for (IdNameStringString idNameStringString : incomingIdNameStrings) {
                boolean isAlreadySelected = false;

                // In multi-select mode with a null selection list this test fails, so the
                // single-value name check below is used instead.
                if (demographicsItem.isMultiSelectItem() && demographicsItem.getIdNameStringStrings() != null) {
                    for (IdNameStringString matchItem : demographicsItem.getIdNameStringStrings()) {
                        if (matchItem.getId().equalsIgnoreCase(idNameStringString.getId())) {
                            isAlreadySelected = true;
                            break;
                        }
                    }

                    cells.add(new DemographicsCategoriesCell(idNameStringString, isAlreadySelected));
                } else if (idNameStringString != null && demographicsItem.getIdNameStringString() != null
                    && idNameStringString.getName().equalsIgnoreCase(demographicsItem.getIdNameStringString().getName())) {
                    isAlreadySelected = true;
                    cells.add(new DemographicsCategoriesCell(idNameStringString, isAlreadySelected));
                } else {
                    cells.add(new DemographicsCategoriesCell(idNameStringString));
                }
            }
        }
        return cells;
    }

    /**
     * The View parameter only lets this method serve as the retry button's callback; the tap just
     * reloads.
     */
    private void retry(View sender) {
        loadData();
    }

    private void setupErrorInformation() {
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_demographics_error_retrieving_title_text),
            null, null, R.drawable.alrizo_universal_patient_icon_pawn, getStringResource(R.string.retry),
            this::retry);
    }

    @Override
    public void loadData() {
        super.loadData();

        // The category id falls back to an empty string when there is no item.
        request = new DemographicsCategoriesRequest("MyAlriZo",
            demographicsItem != null ? demographicsItem.getCategoryId() : "", getCurrentIdentity().getSessionId(),
            getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.DEMOGRAPHICS_CATEGORIES));
        // Credentials, access token and device id go to the DataHelper together with this
        // fragment, whose success and failure handlers then receive the response.
        dataHelper = new DataHelper<>(getActivity(), DemographicsCategoriesResponse.class, request, this,
            getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        // Flags are reset and a single LOADING cell is shown before attemptRequest, so the list
        // has content while the request runs.
        isDataFound = false;
        isDataLoaded = false;
        categoryCells = new ArrayList<>();
        categoryCells.add(new DemographicsCategoriesCell(CellType.LOADING));

        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(categoryCells);

        adapter.notifyDataSetChanged();

        dataHelper.attemptRequest();
    }

    @Override
    public void onBackPressed() {
        // Only sets the result: the ITEM extra carries the edited item back under the key it
        // arrived with, and with no item the intent has no extra but the result is still
        // RESULT_OK.
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (demographicsItem != null) {
                intent.putExtra("ITEM", demographicsItem);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Multi-select and single-select items each get their own menu resource; a null item gets
        // the single-select menu.
        inflater.inflate(demographicsItem != null && demographicsItem.isMultiSelectItem() ? R.menu
            .menu_patient_demographics_categories_multi_select : R.menu
            .menu_patient_demographics_categories_single_select, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clear empties the selection (a new empty list or null), unselects every row and disables
        // itself directly, matching what onPrepareOptionsMenu computes for an empty selection.
        if (id == R.id.action_clear) {
            if (demographicsItem != null) {
                if (demographicsItem.isMultiSelectItem()) {
                    demographicsItem.setIdNameStringStrings(new ArrayList<>());
                } else {
                    demographicsItem.setIdNameStringString(null);
                }
            }

            if (categoryCells != null) {
                for (DemographicsCategoriesCell cell : categoryCells) {
                    cell.setSelected(false);
                }

                if (adapter != null) {
                    adapter.setItems(new ArrayList<>(categoryCells));
                    adapter.notifyDataSetChanged();
                }
            }

            item.setEnabled(false);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem clearItem = menu.findItem(R.id.action_clear);

        if (clearItem != null) {
            // Enabled only when something is selected: a non-empty list in multi-select mode, a
            // non-null value otherwise.
            clearItem.setEnabled(demographicsItem.isMultiSelectItem() ? demographicsItem.getIdNameStringStrings() !=
                null && demographicsItem.getIdNameStringStrings().size() > 0 : demographicsItem
                .getIdNameStringString() != null);
        }
    }
}
