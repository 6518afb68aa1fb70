package edu.alrizo.alrizo.fragment.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.UpdateDemographicsActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.DemographicsAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.DemographicsCell;
import edu.alrizo.alrizo.model.patient.Demographics;
import edu.alrizo.alrizo.model.patient.IdNameStringString;
import edu.alrizo.alrizo.model.patient.PatientDemographics;
import edu.alrizo.alrizo.model.patient.PatientDemographicsItem;
import edu.alrizo.alrizo.model.patient.PatientDemographicsSection;
import edu.alrizo.alrizo.model.patient.Questionnaire;
import edu.alrizo.alrizo.model.response.patient.DemographicsResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment provides a list view of information related to a patient's demographics.
 */
public class DemographicsFragment extends BaseAuthenticatedPatientFragment<DemographicsResponse> implements RecyclerViewAdapter.ItemClickListener<DemographicsCell> {

    // Required instance variables
    public List<DemographicsCell> cells = new ArrayList<>();
    public PatientDemographics patientDemographics;
    public List<Questionnaire> questionnaires;
    public int initialSelectedIndex = 0;
    public Questionnaire currentQuestionnaire;

    @Override
    public void onClick(DemographicsCell item, int position) {
        // Only section headers open the editor. Item rows, the footer and the loading or empty
        // placeholders do nothing when tapped.
        if (item != null && item.getCellType() == CellType.HEADER) {
            // findSection searches the patientDemographics built by the last successful load or
            // edit. If nothing has loaded yet, it returns null and the tap is ignored.
            PatientDemographicsSection section = findSection(item.getSectionType());
            if (section != null) {
                Intent intent = new Intent(getActivity(), UpdateDemographicsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("SELECTED_SECTION", section);
                bundle.putParcelable("ITEM", patientDemographics);
                intent.putExtras(bundle);
                // The request code 17 must match the check in onActivityResult. Otherwise the
                // edited demographics returned by UpdateDemographicsActivity go to the superclass
                // and are never shown.
                startActivityForResult(intent, RequestCode.UPDATE_DEMOGRAPHICS);
            }
        }
    }

    @Override
    public void onRequestFailure(DemographicsResponse response) {
        // Pass the response up the chain
        super.onRequestFailure(response);

        // Setup all of the member variables
        isDataFound = false;
        // Both flags are set, so the adapter treats the data as loaded but not found and renders
        // the empty state.
        isDataLoaded = true;

        // Set the empty cell properties
        if (isMinorProxyError(response)) {
            // Minor proxy errors get their own empty-state content instead of the generic retry
            // message.
            setupMinorProxyErrorInformation(R.drawable.alrizo_universal_patient_icon_pawn);
        } else {
            setupErrorInformation();
        }

        // Setup the list of items
        cells = new ArrayList<>();
        cells.add(new DemographicsCell(CellType.EMPTY));

        // Set the items inside the adapter and notify it that the data has changed
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        // The list holds only the EMPTY cell. The adapter draws it using the error properties set
        // just above.
        adapter.setItems(new ArrayList<DemographicsCell>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestSuccess(DemographicsResponse response) {
        // Pass the response up the chain
        super.onRequestSuccess(response);

        // Validate the response
        if (response != null && response.getDemographics() != null) {
            // Setup all of the member variables
            isDataLoaded = true;
            isDataFound = true;

            // If the response omits questionnaires, the list from an earlier response is kept and
            // used again in buildCells.
            if (response.getQuestionnaires() != null) {
                questionnaires = response.getQuestionnaires();
            }

            // Setup the list of items
            cells = new ArrayList<>();
            // buildCells also assigns this.patientDemographics as a side effect. findSection and
            // refreshCells depend on that assignment, so it must happen before any header tap.
            cells = buildCells(response.getDemographics(), questionnaires);

            // Set the items inside the adapter and notify it that the data has changed
            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            // The adapter receives a copy, so later reassignments of cells do not alter the list
            // it is displaying.
            adapter.setItems(new ArrayList<DemographicsCell>(cells));
            adapter.notifyDataSetChanged();

        } else {
            // Notify the adapter of the failure
            this.onRequestFailure(response);
        }
    }

    private void onRetryClick(final View view) {
        loadData();
    }

    private void setupErrorInformation() {
        // The retry button calls loadData again, which resets the list to the loading state and
        // repeats the request.
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_demographics_error_retrieving_title_text),
                null, null, R.drawable.alrizo_universal_patient_icon_pawn, getStringResource(R.string.retry), view -> DemographicsFragment.this.onRetryClick(view));
    }

    @Override
    public String getAnalyticsPage() {
        return "demographics";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_demographics);
    }

    /**
     * Look for the section that has the indicated type.
     *
     * @param sectionType the indicated section type to search for
     * @return the section with the indicated type if it could be found otherwise null
     */
    public final PatientDemographicsSection findSection(final PatientDemographics.PatientDemographicsSectionType sectionType) {

        // A null patientDemographics or a null section list yields null rather than an exception.
        if (patientDemographics != null && patientDemographics.getSections() != null) {
            for (PatientDemographicsSection section : patientDemographics.getSections()) {
                if (section.getSectionType() == sectionType) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * This method will generate a list of cells that represent the indicated demographics and questionnaire content.
     *
     * @param demographics   the indicated demographics content to build a list of cells for
     * @param questionnaires the questionnaires associated with this demographics information
     * @return the list of cells that represent the indicated demographics and questionnaire content
     */
    @NonNull
    public final List<DemographicsCell> buildCells(final Demographics demographics, final List<Questionnaire> questionnaires) {

        // Setup the empty list of cells
        List<DemographicsCell> items = new ArrayList<>();

        // Iterate through the list of sections
        this.patientDemographics = new PatientDemographics(demographics, questionnaires);
        // Cell order follows section order. Each section contributes one header cell, then its
        // displayable items, and a single footer closes the list.
        for (PatientDemographicsSection section : this.patientDemographics.getSections()) {
            if (section.getSectionType() == PatientDemographics.PatientDemographicsSectionType.QUESTIONNAIRE) {
                // Questionnaire headers carry their Questionnaire so the adapter can use it. Other
                // section headers carry only their title and type.
                items.add(new DemographicsCell(getSectionTitle(section), section.getSectionType(), section.getQuestionnaire()));
            } else {
                items.add(new DemographicsCell(getSectionTitle(section), section.getSectionType()));
            }

            // Iterate through the list of section items
            for (PatientDemographicsItem item : section.getItems()) {
                // Work phone extensions and email verification items are not displayed
                switch (item.getType()) {
                    case WORK_PHONE_EXTENSION:
                    case VERIFY_EMAIL:
                        // Inside a switch, continue skips to the next item of the enclosing for
                        // loop, so these two item types produce no cell at all.
                        continue;

                    default:
                        // Add to the list
                        items.add(new DemographicsCell(getItemLabel(item), getItemValue(item)));
                }
            }
        }

        // Add the footer
        items.add(new DemographicsCell(CellType.FOOTER));

        // Return the generated list
        return items;
    }

    /**
     * Determine the item's label to display to the user.
     *
     * @param item the indicated item to generate the label for
     * @return the item's label text
     */
    @NonNull
    public final String getItemLabel(final PatientDemographicsItem item) {

        // Generate the text
        if (item != null) {
            switch (item.getType()) {
                case STREET_ADDRESS:
                    return getStringResource(R.string.fragment_patient_demographics_item_street_address);

                case CITY:
                    return getStringResource(R.string.fragment_patient_demographics_item_city);

                case STATE:
                    return getStringResource(R.string.fragment_patient_demographics_item_state);

                case ZIP_CODE:
                    return getStringResource(R.string.fragment_patient_demographics_item_zip_code);

                case COUNTY:
                    return getStringResource(R.string.fragment_patient_demographics_item_county);

                case COUNTRY:
                    return getStringResource(R.string.fragment_patient_demographics_item_country);

                case HOME_PHONE:
                    return getStringResource(R.string.fragment_patient_demographics_item_home_phone);

                case MOBILE_PHONE:
                    return getStringResource(R.string.fragment_patient_demographics_item_mobile_phone);

                case WORK_PHONE:
                    return getStringResource(R.string.fragment_patient_demographics_item_work_phone);

                case EMAIL:
                    return getStringResource(R.string.fragment_patient_demographics_item_email_address);

                case RACE:
                    return getStringResource(R.string.fragment_patient_demographics_item_race);

                case ETHNICITY:
                    return getStringResource(R.string.fragment_patient_demographics_item_ethnicity);

                case LANGUAGE:
                    return getStringResource(R.string.fragment_patient_demographics_item_language);

                // Item types not listed here fall through and get an empty label.
                case QUESTIONNAIRE_LAST_COMPLETED:
                    return getStringResource(R.string.fragment_patient_demographics_item_last_completed);
            }
        }

        // Return an empty string
        return "";
    }


    /**
     * Determine the item's value to display to the user.
     *
     * @param item the indicated item to generate the value for
     * @return the item's value text
     */
    @NonNull
    public final String getItemValue(final PatientDemographicsItem item) {
        if (item != null) {
            // Figure out if there is a single line or multiple lines of information
            switch (item.getType()) {
                case STREET_ADDRESS:
                case CITY:
                case ZIP_CODE:
                case EMAIL:
                case QUESTIONNAIRE_LAST_COMPLETED:
                    // Multiple lines of information
                    if (item.getValues() != null && item.getValues().size() > 0) {
                        // Values are joined one per line. For example, two street lines ["1 Main
                        // St", "Apt 2"] become "1 Main St\nApt 2".
                        return TextUtils.join("\n", item.getValues());
                    }
                    break;

                case STATE:
                case COUNTY:
                case COUNTRY:
                case ETHNICITY:
                case LANGUAGE:
                    // Single line of information
                    if (item.getIdNameStringString() != null) {
                        // For these types, only the name of the id/name pair is shown.
                        return item.getIdNameStringString().getName();
                    }
                    break;

                case HOME_PHONE:
                case MOBILE_PHONE:
                case WORK_PHONE:
                    // Single line of information
                    if (item.getNumberTypeStringString() != null) {
                        // For phone types, only the number is shown; the number type is not.
                        return item.getNumberTypeStringString().getNumber();
                    }
                    break;

                case RACE:
                    // Comma separated list of names
                    if (item.getIdNameStringStrings() != null && item.getIdNameStringStrings().size() > 0) {
                        StringBuilder items = new StringBuilder();
                        for (IdNameStringString idNameString : item.getIdNameStringStrings()) {
                            items.append(", ").append(idNameString.getName());
                        }
                        // Every name is prefixed with ", " and then the first separator is
                        // removed. For the names A and B, ", A, B" becomes "A, B".
                        return items.toString().replaceFirst(", ", "");
                    }
            }
        }

        // Return an empty string
        return "";
    }

    @NonNull
    public final String getSectionTitle(final PatientDemographicsSection section) {
        if (section != null) {
            switch (section.getSectionType()) {
                case ADDRESS:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_address);

                case CONTACT_INFO:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_contact_information);

                case OTHER:
                    return getStringResource(R.string.fragment_patient_demographics_section_header_other_demographics);

                case QUESTIONNAIRE:
                    // QUESTIONNAIRE sections are assumed to always have a non-null questionnaire,
                    // because its name is used as the title.
                    return section.getQuestionnaire().getName();
            }
        }
        // A null section, or a section type without a case, gets an empty title.
        return "";
    }


    @Override
    public void loadData() {
        // The superclass runs first, before the request and data helper are created here.
        super.loadData();

        // Setup the required member variables
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.DEMOGRAPHICS), "");
        // This fragment is passed as the callback, so the result arrives in onRequestSuccess or
        // onRequestFailure.
        dataHelper = new DataHelper<>(getActivity(), DemographicsResponse.class, request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        // Clear out the properties to start
        isDataFound = false;
        isDataLoaded = false;
        cells = new ArrayList<>();
        // A single LOADING cell is shown until the response arrives.
        cells.add(new DemographicsCell(CellType.LOADING));
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        // Here the adapter receives cells itself rather than a copy.
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();

        // Attempt the request
        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> properties = new ArrayList<>();
        // Analytics property 1 is sent with the value "Patient" for this page view.
        properties.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(properties);
    }

    public final void refreshCells() {
        cells = new ArrayList<>();

        // patientDemographics must be non-null here, because refreshCells is only reached after it
        // was set. Questionnaire headers carry their Questionnaire, as in buildCells.
        for (PatientDemographicsSection section : this.patientDemographics.getSections()) {
            if (section.getSectionType() == PatientDemographics.PatientDemographicsSectionType.QUESTIONNAIRE) {
                cells.add(new DemographicsCell(getSectionTitle(section), section.getSectionType(), section.getQuestionnaire()));
            } else {
                cells.add(new DemographicsCell(getSectionTitle(section), section.getSectionType()));
            }

            // Iterate through the list of section items
            for (PatientDemographicsItem item : section.getItems()) {
                // Work phone extensions and email verification items are not displayed
                switch (item.getType()) {
                    case WORK_PHONE_EXTENSION:
                    case VERIFY_EMAIL:
                        continue;

                    default:
                        // Add to the list
                        cells.add(new DemographicsCell(getItemLabel(item), getItemValue(item)));
                }
            }
        }

        // Add the footer
        cells.add(new DemographicsCell(CellType.FOOTER));

        // Set the items inside the adapter and notify it that the data has changed
        if (null != adapter) {
            adapter.setItems(new ArrayList<DemographicsCell>(cells));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inherited methods
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieve the selected index
        if (savedInstanceState != null) {
            // The index is restored only when there is saved state; otherwise it stays 0.
            initialSelectedIndex = savedInstanceState.getInt("INITIAL_SELECTED_INDEX");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestCode.UPDATE_DEMOGRAPHICS) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null
                        && data.getExtras().containsKey("ITEM")
                        && patientDemographics != null && patientDemographics.getSections() != null) {
                    // The returned object replaces the whole patientDemographics, not just the
                    // edited section. This happens only when a previous value with sections
                    // exists, so results that arrive before any successful load are dropped.
                    this.patientDemographics = data.getExtras().getParcelable("ITEM");

                    // refreshCells rebuilds the list from the replaced patientDemographics rather
                    // than from a new network response.
                    refreshCells();
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_base_with_collapsing_toolbar, container, false);

        // Setup the recycler view
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Setup the adapter
        if (adapter == null)
            adapter = new DemographicsAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);

        // Setup the recycler view
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(rootView.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created only once and reused when the view is recreated, so it keeps its
        // items across view recreation.
        recyclerView.setAdapter(adapter);

        // The host activity must be an AppCompatActivity, because the toolbar is installed as its
        // support action bar.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getStringResource(R.string.fragment_patient_home_demographics_title));
        ((AppCompatActivity) rootView.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) rootView.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the instance state
        outState.putInt("INITIAL_SELECTED_INDEX", initialSelectedIndex);
    }
}
