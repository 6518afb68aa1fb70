/*
 * Flattens an encounter medications response into one mixed list of section-header strings,
 * medications, linked groups and CellType2 marker values, then serves that list to a RecyclerView.
 * populateItems builds the list and records a collapsible range of given medications. While the
 * list is collapsed, getItemViewType and onBindViewHolder both map adapter positions onto list
 * indices by skipping that range, and getItemCount shrinks by the same amount. onCreateViewHolder
 * turns each view type back into a holder. onToggle is called by the footer holder; it flips the
 * collapsed state and notifies the hidden range.
 */
package com.brivitra.patientengagement.medications.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.views.AdditionalMedicationsViewHolder;
import com.brivitra.patientengagement.medications.views.BaseMedicationViewHolder;
import com.brivitra.patientengagement.medications.views.LinkedMedicationsViewHolder;
import com.brivitra.patientengagement.medications.views.MedicationViewHolder;
import com.brivitra.patientengagement.medications.views.PlaceholderViewHolder;
import com.brivitra.patientengagement.medications.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.medications.views.ToggleListener;

import java.util.ArrayList;
import java.util.List;

public class MedicationsListAdapter extends RecyclerView.Adapter<BaseMedicationViewHolder> implements ToggleListener {
    /**
     * A raw list mixing String headers, EncounterSpecificMedication,
     * EncounterSpecificLinkedMedicationsGroup and CellType2 markers. Its index order is the
     * display order, and getItemViewType and onBindViewHolder both branch on each element's
     * runtime type.
     */
    private List displayItems = new ArrayList<>();
    private IComponentHost componentHost;
    private Fragment fragment;
    private EncounterContext encounterContext;
    private boolean isHighlightConfMeds;
    private List proxiesWhoCantAccessConfMeds;
    /**
     * The list index of the first given medication hidden while collapsed, which is also the
     * adapter position where the hidden run is removed or inserted. It is 0 when nothing
     * collapses.
     */
    private int collapseStartIndex = 0;
    /**
     * The number of given medications beyond the first five, which stays 0 unless a given list has
     * more than five entries.
     */
    private int hiddenItemCount = 0;
    /**
     * Starts collapsed and is flipped only by onToggle; populateItems leaves it as it is.
     */
    private boolean isCollapsed = true;
    private IPETheme theme;

    /**
     * Rebuilds the list from a fresh response by passing each of its lists and flags to
     * populateItems.
     */
    public void updateFromResponse(Context context, GetEncounterSpecificMedicationsResponse response) {
        populateItems(context, response.getMedications(), response.getLinkedMedications(), response.getPrnMedications(), response.getLinkedPrnMedications(), response.isHighlightConfMeds(), response.getProxiesWhoCantAccessConfMeds(), response.getGivenMedications());

    }

    @Override
    public void onBindViewHolder(BaseMedicationViewHolder holder, int itemPosition) {
        // Translates the adapter position to a list index: while collapsed, positions at or past
        // collapseStartIndex skip the hidden run. With collapseStartIndex 6 and hiddenItemCount 3,
        // position 6 binds index 9, the footer marker.
        int position = isCollapsed && itemPosition >= collapseStartIndex ? itemPosition + hiddenItemCount : itemPosition;
        if (holder instanceof SectionHeaderViewHolder && displayItems.get(position) instanceof String){
            // Only the header at list index 0 is bound without top padding.
            boolean sTopPadding = position != 0;
            ((SectionHeaderViewHolder) holder).bind((String) displayItems.get(position), sTopPadding);

        } else if (holder instanceof MedicationViewHolder && displayItems.get(position) instanceof EncounterSpecificMedication) {
            EncounterSpecificMedication medication = (EncounterSpecificMedication) displayItems.get(position);
            MedicationViewHolder medicationViewHolder = ((MedicationViewHolder) holder);
            // Each bind wraps the medication with the highlight flag and proxy list most recently
            // stored by populateItems.
            MedicationViewHolder.MedicationItem item = new MedicationViewHolder.MedicationItem(medication, isHighlightConfMeds, proxiesWhoCantAccessConfMeds);
            medicationViewHolder.bind(item);
            // Inline education is bound only when hasEducationSource is true.
            if(medication.hasEducationSource()) {
                medicationViewHolder.bindInlineEducation(medication,
                        componentHost,
                        encounterContext,
                        fragment);
            }

        } else if (holder instanceof LinkedMedicationsViewHolder && displayItems.get(position) instanceof EncounterSpecificLinkedMedicationsGroup) {
            LinkedMedicationsViewHolder linkedMedicationsViewHolder = ((LinkedMedicationsViewHolder) holder);
            // Host, fragment and encounter context are set on every bind, before the item itself
            // is bound.
            linkedMedicationsViewHolder.setHostContext(componentHost, fragment, encounterContext);
            LinkedMedicationsViewHolder.LinkedMedicationsItem item = new LinkedMedicationsViewHolder.LinkedMedicationsItem((EncounterSpecificLinkedMedicationsGroup) displayItems.get(position), isHighlightConfMeds, proxiesWhoCantAccessConfMeds);

            linkedMedicationsViewHolder.bind(item);

        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
            // The placeholder carries no data, so it is bound with an empty string.
            placeholderViewHolder.bind("");

        } else if (holder instanceof AdditionalMedicationsViewHolder) {
            ((AdditionalMedicationsViewHolder) holder).bind(String.valueOf(hiddenItemCount), isCollapsed);

        }
    }

    /**
     * Rebuilds displayItems in section order and resets the collapse range. The raw lists are
     * added as they are, so element types decide the cell types later. The given section comes
     * first when the now-context check passes and last otherwise, and at most one given section is
     * added.
     */
    public void populateItems(Context context, ArrayList medications, ArrayList linkedMedications, ArrayList prnMedications, ArrayList linkedPrnMedications, boolean isHighlightConfMeds, List proxiesWhoCantAccessConfMeds, List givenMedications) {
        displayItems = new ArrayList<>();
        collapseStartIndex = 0;
        hiddenItemCount = 0;

        // Given medications lead the list only when a patient exists and its now-context ID equals
        // the string "2". A null patient or ID puts them at the end.
        IPEPatient patient = encounterContext.getPatient();
        boolean nowContextStatus = patient != null && patient.getNowContextId() != null &&
                patient.getNowContextId().equals("2");

        if (nowContextStatus && !givenMedications.isEmpty()){
            displayItems.add(context.getResources().getString(R.string.wp_medications_given_meds_header));
            // With more than five given medications, five stay visible and the rest collapse
            // behind a footer. For example, a header at index 0 makes collapseStartIndex 1 + 5 =
            // 6. Eight medications then fill indices 1 to 8, giving size 9, so hiddenItemCount is
            // 9 - 6 = 3 and the footer lands at index 9.
            if (givenMedications.size() > 5){
                collapseStartIndex = displayItems.size() + 5;
                displayItems.addAll(givenMedications);
                hiddenItemCount = displayItems.size() - collapseStartIndex;
                displayItems.add(CellType2.ADDITIONAL_MEDICATIONS_FOOTER_BUTTON);
            }else{
                displayItems.addAll(givenMedications);
            }
        }

        // The upcoming header is always present, even when every list is empty.
        displayItems.add(context.getResources().getString(R.string.wp_medications_upcoming_meds_header));

        // A placeholder marker stands in for an empty upcoming section; otherwise plain
        // medications are added before linked groups.
        if (medications.isEmpty() && linkedMedications.isEmpty()) {
            displayItems.add(CellType2.PLACEHOLDER_CELL);
        } else {
            displayItems.addAll(medications);
            displayItems.addAll(linkedMedications);
        }

        // The as-needed section, header included, is added only when either as-needed list has
        // entries.
        if (!prnMedications.isEmpty() || !linkedPrnMedications.isEmpty()) {
            displayItems.add(context.getResources().getString(R.string.wp_medications_as_needed_meds_header));
            displayItems.addAll(prnMedications);
            displayItems.addAll(linkedPrnMedications);
        }

        // Uses the same collapse arithmetic as above, offset by everything already added. With
        // four items before it, the header sits at index 4 and collapseStartIndex is 5 + 5 = 10.
        // Eight entries then give hiddenItemCount 13 - 10 = 3.
        if (!nowContextStatus && !givenMedications.isEmpty()){
            displayItems.add(context.getResources().getString(R.string.wp_medications_given_meds_header));
            if(givenMedications.size() > 5){
                collapseStartIndex = displayItems.size() + 5;
                displayItems.addAll(givenMedications);
                hiddenItemCount = displayItems.size() - collapseStartIndex;
                displayItems.add(CellType2.ADDITIONAL_MEDICATIONS_FOOTER_BUTTON);
            }else{
                displayItems.addAll(givenMedications);
            }
        }

        // Stored here so that later binds pass the response's highlight flag and proxy list into
        // each medication item.
        this.isHighlightConfMeds = isHighlightConfMeds;
        this.proxiesWhoCantAccessConfMeds = proxiesWhoCantAccessConfMeds;
    }

    @Override
    public BaseMedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseMedicationViewHolder viewHolder;
        // View types come from getItemViewType, so each value maps back to the cell type it chose.
        CellType2 cellType = CellType2.fromInt(viewType);
        switch (cellType) {
            case MEDICATION_CARD_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_standard_cell, parent, false);
                viewHolder =  new MedicationViewHolder(view, parent.getContext());
                break;
            case LINKED_MEDICATION_CARD_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_linked_cell, parent, false);
                viewHolder =  new LinkedMedicationsViewHolder(view, parent.getContext());
                break;
            case PLACEHOLDER_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_placeholder_cell, parent, false);
                viewHolder =  new PlaceholderViewHolder(view, parent.getContext());
                break;
            case ADDITIONAL_MEDICATIONS_FOOTER_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_additional_medications_button_footer, parent, false);
                // The adapter passes itself as the ToggleListener so the footer button can call
                // onToggle.
                viewHolder =  new AdditionalMedicationsViewHolder(view, theme, parent.getContext(), this);
                break;
            // Handles SECTION_HEADER, and also UNKNOWN, the type given to list elements of no
            // recognised class.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_med_encounterspecific_sectionheader, parent, false);
                viewHolder = new SectionHeaderViewHolder(view,theme, parent.getContext());
                break;
        }
        return viewHolder;
    }

    @Override
    public void onToggle() {
        // Notifies only the hidden run at collapseStartIndex. Positions before it keep their
        // indices, and getItemCount already reflects the new state.
        isCollapsed = !isCollapsed;
        if (isCollapsed) {
            notifyItemRangeRemoved(collapseStartIndex, hiddenItemCount);
        } else {
            notifyItemRangeInserted(collapseStartIndex, hiddenItemCount);
        }
    }

    /**
     * View-type codes: each value's int is what getItemViewType returns and what fromInt reads
     * back. PLACEHOLDER_CELL and ADDITIONAL_MEDICATIONS_FOOTER_BUTTON also sit in displayItems as
     * markers.
     */
    public enum CellType2 {
        UNKNOWN(0),
        SECTION_HEADER(1),
        MEDICATION_CARD_CELL(2),
        LINKED_MEDICATION_CARD_CELL(3),
        PLACEHOLDER_CELL(4),
        ADDITIONAL_MEDICATIONS_FOOTER_BUTTON(5);

        private final int value;

        CellType2(final int newValue) {
            value = newValue;
        }

        public static int toInt(CellType2 cellType) { return cellType.value; }

        /**
         * The inverse of toInt for 1 to 5; 0 and any other int give UNKNOWN.
         */
        public static CellType2 fromInt(int value) {
            CellType2 cellType;
            switch(value) {
                case 1:
                    cellType = SECTION_HEADER;
                    break;
                case 2:
                    cellType = MEDICATION_CARD_CELL;
                    break;
                case 3:
                    cellType = LINKED_MEDICATION_CARD_CELL;
                    break;
                case 4:
                    cellType = PLACEHOLDER_CELL;
                    break;
                case 5:
                    cellType = ADDITIONAL_MEDICATIONS_FOOTER_BUTTON;
                    break;
                default:
                    cellType = UNKNOWN;
                    break;
            }
            return cellType;
        }
    }

    @Override
    public int getItemCount() {
        // While collapsed, the hidden run is subtracted, so 13 list entries with hiddenItemCount 3
        // show as 10 rows.
        int collapsableItems = isCollapsed ? hiddenItemCount : 0;
        return displayItems.size() - collapsableItems;
    }

    /**
     * Fields are assigned before updateFromResponse because populateItems reads the patient from
     * encounterContext. The theme stays null when there is no organization and is then passed as
     * null to the header and footer holders.
     */
    public MedicationsListAdapter(Context context, EncounterContext encounterContext, GetEncounterSpecificMedicationsResponse response, IComponentHost componentHost, Fragment fragment) {
        this.componentHost = componentHost;
        this.fragment = fragment;
        this.encounterContext = encounterContext;

        if(encounterContext.getOrganization() != null){
            this.theme = this.encounterContext.getOrganization().getTheme();
        }

        updateFromResponse(context, response);

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = CellType2.toInt(CellType2.UNKNOWN);
        // Uses the same position-to-index mapping as onBindViewHolder. The two must stay
        // identical, or a holder receives an item of another type and binds nothing.
        int cPosition = isCollapsed && position >= collapseStartIndex ? position + hiddenItemCount : position;

        if(displayItems.get(cPosition) instanceof String){
            viewType = CellType2.toInt(CellType2.SECTION_HEADER);

        }else if(displayItems.get(cPosition) instanceof EncounterSpecificMedication){
            viewType = CellType2.toInt(CellType2.MEDICATION_CARD_CELL);

        }else if(displayItems.get(cPosition) instanceof EncounterSpecificLinkedMedicationsGroup){
            viewType = CellType2.toInt(CellType2.LINKED_MEDICATION_CARD_CELL);

        }else if(displayItems.get(cPosition) instanceof CellType2){
            viewType = CellType2.toInt((CellType2) displayItems.get(cPosition));
        }
        return viewType;
    }

}
