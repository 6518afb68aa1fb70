/*
 * Turns one medication-administration event's details into a flat RecyclerView list. It groups row
 * kinds into sections and maps every adapter position back to its section, row kind, medication or
 * linked group. buildSections runs in the constructor and on each setDetails. It produces a header
 * section, an optional section of standalone medications, and one section per linked group that
 * has medications. Every lookup walks that same section list, so the lookups stay correct only
 * while they and buildSections agree on row order. getItemViewType and onCreateViewHolder share
 * the integer view-type codes, and onBindViewHolder chooses what to bind by the holder's class.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientMedAdminEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.HiddenMedicationsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.MedicationAdminViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.MedicationGroupViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

import java.util.ArrayList;

public class MedAdminDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Number of rows in section 0: 1 for the event header alone, or 2 when the hidden-medication
     * header is added. The medication, group and divider lookups skip section 0 and start counting
     * positions from this value.
     */
    private int headerRowCount;
    /**
     * Replaced wholesale by buildSections; a position is found by summing the row counts of these
     * sections in order.
     */
    private ArrayList<Section2> sections;
    private EncounterContext encounterContext;
    private InpatientMedAdminEventDetails details;
    private Context context;
    private InpatientEvent event;
    private IComponentHost componentHost;
    private InpatientProviderEventHandler providerListener;
    private Fragment fragment;

    /**
     * buildSections adds HEADER, HIDDEN_MED_HEADER, MED_INFO and LINKED_MEDICATIONS_HEADER, and
     * getItemViewType gives each of them a view-type code.
     */
    public enum RowType {
        HEADER,
        HIDDEN_MED_HEADER,
        MED_INFO,
        ORDERING_PROVIDER,
        STATUS,
        LINKED_MEDICATIONS_HEADER,
    }

    /**
     * With null eventDetails, as the fragment passes before loading, only the HEADER row is built,
     * so the list shows just the event header.
     */
    public MedAdminDetailsAdapter(EncounterContext context, InpatientMedAdminEventDetails eventDetails, Context ctx, InpatientEvent event, InpatientProviderEventHandler providerListener, IComponentHost componentHost, Fragment fragment) {
        this.encounterContext = context;
        details = eventDetails;
        this.context = ctx;
        this.event = event;
        this.providerListener = providerListener;
        this.componentHost = componentHost;
        this.fragment = fragment;
        buildSections();
    }

    /**
     * The sections are rebuilt before notifyDataSetChanged so that the counts and view types the
     * RecyclerView asks for next describe the new details.
     */
    public void setDetails(InpatientMedAdminEventDetails details) {
        this.details = details;
        buildSections();
        notifyDataSetChanged();
    }

    /**
     * Section order fixes position order: header rows first, then standalone medications, then
     * each linked group in list order. For example, no highlight, 2 standalone meds and one linked
     * group of 1 med with a link type give HEADER, MED_INFO, MED_INFO, LINKED_MEDICATIONS_HEADER,
     * MED_INFO at positions 0 to 4.
     */
    private void buildSections() {
        sections = new ArrayList<>();
        ArrayList<RowType> rows = new ArrayList();
        rows.add(RowType.HEADER);
        if (details != null && details.getHighlightConfMeds()) {
            rows.add(RowType.HIDDEN_MED_HEADER);
        }
        // Taken from section 0 before any medication rows are added; it stays valid until the next
        // rebuild.
        headerRowCount = rows.size();
        sections.add(new Section2(null, rows, false));

        if (details != null) {
            if (details.getMedications() != null) {
                rows = new ArrayList<>();
                for (InpatientMedAdminEventDetails.MedicationInstance med : details.getMedications()) {
                    addMedicationRow(med, rows);
                }
                if (rows.size() > 0) {
                    sections.add(new Section2(null, rows, false));
                }
            }

            if (details.getLinkedMedications() != null) {
                for (InpatientMedAdminEventDetails.LinkedMedicationsGroup group : details.getLinkedMedications()) {
                    if (group.getMedications() != null) {
                        rows = new ArrayList<>();
                        for (InpatientMedAdminEventDetails.MedicationInstance med : group.getMedications()) {
                            addMedicationRow(med, rows);
                        }
                        if (rows.size() > 0) {
                            String title = null;
                            // The header row goes in only when the group has a link type, and
                            // hasHeaderRow repeats this test so getLinkedGroupAt can pair header
                            // rows with groups. A group without a link type still forms a group
                            // section, holding MED_INFO rows only.
                            if (group.getOrderLinkType() != null) {
                                title = group.getOrderLinkType().getName(context);
                                rows.add(0, RowType.LINKED_MEDICATIONS_HEADER);
                            }
                            sections.add(new Section2(title, rows, true));
                        }
                    }
                }
            }
        }

    }

    /**
     * One MED_INFO row per medication, and the row keeps no reference to the medication.
     * getMedicationAt recovers it by counting MED_INFO rows in this same order.
     */
    private void addMedicationRow(InpatientMedAdminEventDetails.MedicationInstance med, ArrayList<RowType> rows) {
        rows.add(RowType.MED_INFO);
    }

    /**
     * Returns the flag of the section whose running row total first exceeds the position; a
     * position at or past getItemCount throws.
     */
    private Boolean isGroupAt(int adapterPosition) {
        int counter = 0;
        // row 0-1 are the header
        for (Section2 section : sections) {
            counter += section.getRows().size();
            if (counter > adapterPosition) {
                return section.isGroup();
            }
        }
        throw new IllegalStateException("Unable to determine IsGroup for position");
    }

    /**
     * Sum of all section sizes; it is at least 1, since section 0 always holds HEADER.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (Section2 section : sections) {
            count += section.getRows().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int counter = 0;
        // row 0-1 are the header
        for (Section2 section : sections) {
            counter += section.getRows().size();
            if (counter > position) {
                // Subtracting the rows of earlier sections gives the offset inside this section.
                // For example, with sections of 1 and 2 rows, position 2 reaches counter 3, giving
                // offset 2 - (3 - 2) = 1.
                switch (section.getRows().get(position - (counter - section.getRows().size()))) {
                    // These codes must match the ones onCreateViewHolder tests.
                    case HEADER:
                        return 0;
                    case MED_INFO:
                        return 1;
                    case HIDDEN_MED_HEADER:
                        return 5;
                    case LINKED_MEDICATIONS_HEADER:
                        return 4;
                }
            }
        }
        throw new IllegalStateException("Unable to determine viewtype for position");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // theme stays null when there is no organization context or organization, and is passed on
        // to the holders as is.
        IPETheme theme = null;
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if (orgContext != null) {
            IPEOrganization org = orgContext.getOrganization();
            if (org != null) {
                theme = org.getTheme();
            }
        }

        // Every row is reset to white on bind, because RecyclerView reuses holders across
        // positions.
        viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.wp_White));

        if (viewHolder instanceof MedicationAdminViewHolder) {
            // The holder is cast to InpatientMedAdminEventHandler, so MedicationAdminViewHolder
            // must implement that interface. providerListener is passed along so that the row can
            // report a selected provider.
            InpatientMedAdminEventHandler handler = (InpatientMedAdminEventHandler) viewHolder;
            InpatientMedAdminEventDetails.MedicationInstance med = getMedicationAt(position);
            handler.onMedicationAdminEventSelected(med, encounterContext, isGroupAt(position), theme, providerListener, hasTopDivider(position), details);
            // Inline education is attached only to medications that report an education source.
            if (med.hasEducationSource()) {
                ((MedicationAdminViewHolder) viewHolder).setInlineEducation(med, componentHost, encounterContext, fragment);
            }
        }
        if (viewHolder instanceof EventDetailsHeaderViewHolder) {
            ((EventDetailsHeaderViewHolder) viewHolder).bind(this.event);
        }
        if (viewHolder instanceof MedicationGroupViewHolder) {
            MedicationGroupViewHolder groupHandler = (MedicationGroupViewHolder) viewHolder;
            // At a LINKED_MEDICATIONS_HEADER position this resolves to the group that header was
            // built for.
            groupHandler.bindGroup(getLinkedGroupAt(position), theme);
        }

        if (viewHolder instanceof HiddenMedicationsViewHolder) {
            HiddenMedicationsViewHolder holder = (HiddenMedicationsViewHolder) viewHolder;
            // The hidden-medication row is built only when details is non-null, so details can be
            // dereferenced here.
            holder.bind(details.getHighlightConfMeds(), details.getProxiesWhoCantAccessConfMeds(), theme);
        }
    }

    /**
     * Walks the rows from section 1 onward, counting positions from headerRowCount. At each
     * LINKED_MEDICATIONS_HEADER it advances to the next linked group that passes hasHeaderRow,
     * skipping groups that got no header. The header is matched before the position test, so a
     * header position returns its own group. For example, with linked groups [X without link type,
     * A with link type and meds], the first header resolves to A.
     */
    private InpatientMedAdminEventDetails.LinkedMedicationsGroup getLinkedGroupAt(int position) {
        InpatientMedAdminEventDetails.LinkedMedicationsGroup group = null;
        int count = headerRowCount;
        int groupIndex = 0;
        for (int i = 1; i < sections.size(); i++) {
            Section2 section = sections.get(i);
            for (RowType type : section.getRows()) {
                if (type == RowType.LINKED_MEDICATIONS_HEADER) {
                    while (!hasHeaderRow(details.getLinkedMedications().get(groupIndex))) {
                        groupIndex++;
                    }
                    group = details.getLinkedMedications().get(groupIndex);
                    groupIndex++;
                }
                if (position == count) {
                    return group;
                }
                count++;
            }
        }
        return group;
    }

    /**
     * Same condition under which buildSections inserts a header: a link type and at least one
     * medication.
     */
    private boolean hasHeaderRow(InpatientMedAdminEventDetails.LinkedMedicationsGroup group) {
        return group.getOrderLinkType() != null && group.getMedications() != null && !group.getMedications().isEmpty();
    }


    /**
     * Each MED_INFO row met from section 1 onward takes the next entry of the flattened list,
     * whose order matches buildSections. Example: headerRowCount 2, standalone [a, b] and one
     * linked group [c] with a link type; positions 2 and 3 give a and b, 4 is the group header and
     * 5 gives c. It is called only for MED_INFO rows, which exist only when details is non-null.
     */
    private InpatientMedAdminEventDetails.MedicationInstance getMedicationAt(int position) {
        InpatientMedAdminEventDetails.MedicationInstance med = null;
        int count = 0;
        // row 0-1 are the header
        count += headerRowCount;

        // Construct the full list of meds (standalone and linked)
        ArrayList<InpatientMedAdminEventDetails.MedicationInstance> medGroup = new ArrayList<>();
        if (details.getMedications() != null) {
            medGroup.addAll(details.getMedications());
        }
        // Linked groups may be null, as buildSections allows.
        if (details.getLinkedMedications() != null) {
            for (InpatientMedAdminEventDetails.LinkedMedicationsGroup group : details.getLinkedMedications()) {
                if (group.getMedications() != null) {
                    medGroup.addAll(group.getMedications());
                }
            }
        }

        int medIndex = 0;
        for (int i = 1; i < sections.size(); i++) {
            Section2 section = sections.get(i);
            for (int j = 0; j < section.getRows().size(); j++) {
                RowType type = section.getRows().get(j);
                if (type == RowType.MED_INFO) {
                    med = medGroup.get(medIndex);
                    medIndex++;
                }
                if (position == count) {
                    return med;
                }
                count++;
            }
        }
        return med;
    }

    /**
     * Inside a group section, the first two rows get no divider and later rows do. Inside a
     * non-group section, rows get a divider when the section has more than one row. Example: with
     * headerRowCount 1 and a group section starting at position 4, positions 4 and 5 give false
     * and 6 gives true.
     */
    private Boolean hasTopDivider(int position) {
        if (position < +headerRowCount + 1) {
            // Header rows and the first row after them get no top divider
            return false;
        }

        int counter = 0;
        // row 0-1 are the header
        for (Section2 section : sections) {
            counter += section.getRows().size();
            if (counter > position) {
                if (section.isGroup()) {
                    return position > counter - section.getRows().size() + 1;
                } else {
                    return section.getRows().size() > 1;
                }
            }
        }
        // Reached only for positions past the last row.
        return true;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each code matches a value getItemViewType returns; any other code throws.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            return new EventDetailsHeaderViewHolder(inflater.inflate(R.layout.event_details_header_view_holder, parent, false));
        }

        if (viewType == 5) {
            return new HiddenMedicationsViewHolder(inflater.inflate(R.layout.event_details_med_admin_hidden_header, parent, false));
        }

        if (viewType == 1) {
            return new MedicationAdminViewHolder(inflater.inflate(R.layout.event_details_med_admin_info, parent, false));
        }

        if (viewType == 4) {
             return new MedicationGroupViewHolder(inflater.inflate(R.layout.event_details_section_header, parent, false));
        }

        throw new IllegalArgumentException("Invalid Viewtype");
    }

    /**
     * Keeps the row list passed in by reference, so it is the same list buildSections filled.
     * title holds the link-type name for linked groups that have one, and null otherwise.
     */
    public class Section2 {
        private String title;
        public ArrayList<RowType> getRows() {
            return rows;
        }

        private ArrayList<RowType> rows;

        private Boolean groupFlag;

        public Boolean isGroup() {
            return groupFlag;
        }

        public Section2(String title, ArrayList<RowType> rows, Boolean isGroup) {
            this.title = title;
            this.rows = rows;
            this.groupFlag = isGroup;
        }
    }
}
