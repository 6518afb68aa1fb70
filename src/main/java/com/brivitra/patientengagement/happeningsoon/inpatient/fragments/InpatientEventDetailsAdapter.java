/*
 * Turns an inpatient event and its loaded details into a flat list of rows for a RecyclerView.
 * Each row is a DetailItem holding a view type and the value that row shows. rebuildItems
 * regenerates the whole list: the header, then the rows from either the appointment or the surgery
 * details. getItemViewType, onCreateViewHolder and onBindViewHolder read that type back to pick
 * and fill a view holder. The fragment calls setAppointmentDetails or setSurgeryDetails when its
 * request finishes. Provider taps go to the handler passed in, and procedures with an education
 * source get the host, encounter context and fragment for inline education.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientAppointmentEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSurgeryEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.AppointmentProcedureViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.InstructionsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.MedicationGroupViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderViewHolder;

import java.util.ArrayList;

public class InpatientEventDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Kept for binding only: provider rows, HTML instructions and inline education all receive it.
     */
    private EncounterContext encounterContext;
    /**
     * Used only to read section titles while building rows; onCreateViewHolder inflates with the
     * parent's context instead.
     */
    private Context context;
    private InpatientEvent event;
    /**
     * If both details were set, rebuildItems would show only the appointment rows, since it checks
     * appointment first.
     */
    private InpatientAppointmentEventDetails appointmentDetails;
    private InpatientSurgeryEventDetails surgeryDetails;
    private InpatientProviderEventHandler listener;
    /**
     * Raw list of DetailItem, cast back on every read. It stays null until rebuildItems runs with
     * a context, and until then the adapter reports zero rows.
     */
    private ArrayList items;
    private IComponentHost componentHost;
    /**
     * Handed to procedure rows that have an education source.
     */
    private Fragment fragment;

    public InpatientEventDetailsAdapter(EncounterContext encounterContext,
                      Context context,
                      InpatientEvent event,
                      InpatientProviderEventHandler listener,
                      IComponentHost componentHost,
                      Fragment fragment) {
        this.encounterContext = encounterContext;
        this.context = context;
        this.event = event;
        this.listener = listener;
        this.componentHost = componentHost;
        this.fragment = fragment;
        // rebuildItems reads string resources through context, so with no context the list stays
        // unbuilt.
        if (context != null) {
            rebuildItems();
        }
    }
    /**
     * Stores the details and regenerates every row immediately; the surgery details field is left
     * as it was.
     */
    public void setAppointmentDetails(InpatientAppointmentEventDetails appointmentDetails) {
        this.appointmentDetails = appointmentDetails;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Stores the surgery details and rebuilds the rows. If appointment details are already set,
     * the surgery rows stay hidden.
     */
    public void setSurgeryDetails(InpatientSurgeryEventDetails surgeryDetails) {
        this.surgeryDetails = surgeryDetails;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Adds up to three sections after the header, in a fixed order: procedures, providers,
     * instructions. Each title is added only when its section has content. For example, two
     * procedures, one provider, patient notes and HTML instructions give header, title, 2
     * procedure rows, title, provider row, title, notes row, HTML row, which is 9 rows in all.
     */
    private void buildAppointmentItems() {
        if (appointmentDetails.hasProcedures()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (InpatientEventDetailsAppointmentProcedure procedure : appointmentDetails.getProcedures()) {
                items.add(DetailItem.createAppointmentProcedureItem(procedure));
            }
        } else if (appointmentDetails.hasVisitTypeNames()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (String visitType : appointmentDetails.getVisitTypeNames()) {
                items.add(DetailItem.createNoteItem(visitType));
            }
        }

        if (appointmentDetails.hasProviders()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            // Rows come from getUniqueProviders, not from whatever list hasProviders checks.
            for (InpatientEventDetailsProvider provider : appointmentDetails.getUniqueProviders()) {
                items.add(DetailItem.createProviderItem(provider));
            }
        }

        // The title appears when either notes or instructions exist. Patient notes, always plain
        // text, come before the instructions.
        if (appointmentDetails.hasInstructions() || appointmentDetails.hasPatientNotes()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            if (appointmentDetails.hasPatientNotes()) {
                items.add(DetailItem.createInstructionItem(appointmentDetails.getPatientNotes(), false));
            }
            if (appointmentDetails.hasInstructions()) {
                // HTML wins over plain text, so this block adds at most one row. If both getters
                // return null, the section can hold just its title, plus any notes.
                if (appointmentDetails.getInstructionsHTML() != null) {
                    items.add(DetailItem.createInstructionItem(appointmentDetails.getInstructionsHTML(), true));
                } else if (appointmentDetails.getInstructions() != null) {
                    items.add(DetailItem.createInstructionItem(appointmentDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * Follows the same order as buildAppointmentItems but has no visit type fallback and no
     * patient notes. Surgical procedures reuse the procedure row type.
     */
    private void buildSurgeryItems() {
        if (surgeryDetails.hasProcedures()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_procedures)));
            for (InpatientEventDetailsSurgicalProcedure procedure : surgeryDetails.getProcedures()) {
                items.add(DetailItem.createSurgicalProcedureItem(procedure));
            }
        }

        if (surgeryDetails.hasProviders()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_providers)));
            for (InpatientEventDetailsProvider provider : surgeryDetails.getUniqueProviders()) {
                items.add(DetailItem.createProviderItem(provider));
            }
        }

        if (surgeryDetails.hasInstructions()) {
            items.add(DetailItem.createSectionItem(context.getString(R.string.wp_happening_soon_appointment_details_instructions)));
            if (surgeryDetails.hasInstructions()) {
                if (surgeryDetails.getInstructionsHTML() != null) {
                    items.add(DetailItem.createInstructionItem(surgeryDetails.getInstructionsHTML(), true));
                } else if (surgeryDetails.getInstructions() != null) {
                    items.add(DetailItem.createInstructionItem(surgeryDetails.getInstructions(), false));
                }
            }
        }
    }

    /**
     * Always starts from a fresh list with the header row at position 0, so calling it again never
     * duplicates rows. Only one of appointment or surgery details is shown, and appointment is
     * checked first. Without a context it builds nothing.
     */
    private void rebuildItems() {
        if (context == null) {
            return;
        }
        items = new ArrayList();
        items.add(DetailItem.createHeaderItem());

        if (appointmentDetails != null) {
            buildAppointmentItems();
        } else if (surgeryDetails != null) {
            buildSurgeryItems();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns zero before the list is built, for example when the adapter was created without a
     * context.
     */
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns the type stored on the DetailItem, which onCreateViewHolder maps to a layout. The -1
     * case arises only with no list, and then the count is zero, so RecyclerView requests no
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            return ((DetailItem)items.get(position)).viewType;
        }
        return -1;
    }

    /**
     * Looks up the theme through the shared context provider on every bind. Without an
     * organization the theme stays null and is passed to the section title holder unchanged. Each
     * branch casts the holder to the class onCreateViewHolder creates for that type, so the two
     * methods must keep the same type-to-holder mapping.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IPETheme theme = null;
        OrganizationContext orgContext = ContextProvider.get().getContext();
        IPEOrganization organization;
        if (orgContext != null && (organization = orgContext.getOrganization()) != null) {
            theme = organization.getTheme();
        }

        // Every row, whatever its type, is given a white background before its content is bound.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.wp_White));

        int type = ((DetailItem)items.get(position)).viewType;
        if (type == DetailItem.TYPE_HEADER) {
            EventDetailsHeaderViewHolder headerViewHolder = ((EventDetailsHeaderViewHolder)holder);
            headerViewHolder.bind(event);
        } else if (type == DetailItem.TYPE_SECTION_HEADER) {
            MedicationGroupViewHolder medicationGroupViewHolder =
                    ((MedicationGroupViewHolder)holder);
            String title = ((DetailItem)items.get(position)).text;
            medicationGroupViewHolder.bindText(title, theme);
        } else if (type == DetailItem.TYPE_APPOINTMENT_PROCEDURE) {
            AppointmentProcedureViewHolder appointmentProcedureViewHolder = ((AppointmentProcedureViewHolder)holder);

            // Appointment and surgical procedures share this type. The factories set only one of
            // the two fields, so only one block runs. Inline education is attached before the
            // procedure itself is bound.
            InpatientEventDetailsAppointmentProcedure apptProcedure = ((DetailItem)items.get(position)).appointmentProcedure;
            InpatientEventDetailsSurgicalProcedure surgicalProcedure = ((DetailItem)items.get(position)).surgicalProcedure;
            
            if (apptProcedure != null) {
                if (apptProcedure.hasEducationSource()) {
                    appointmentProcedureViewHolder.setInlineEducation(apptProcedure, componentHost, encounterContext, fragment);
                }
                appointmentProcedureViewHolder.bindAppointmentProcedure(apptProcedure);
            }

            if (surgicalProcedure != null) {
                if (surgicalProcedure.hasEducationSource()) {
                    appointmentProcedureViewHolder.setInlineEducation(surgicalProcedure, componentHost, encounterContext, fragment);
                }
                appointmentProcedureViewHolder.bindSurgicalProcedure(surgicalProcedure);
            }
            
        } else if (type == DetailItem.TYPE_APPOINTMENT_NOTE_ITEM) {
            AppointmentProcedureViewHolder appointmentProcedureViewHolder = ((AppointmentProcedureViewHolder)holder);
            String note = ((DetailItem)items.get(position)).note;
            appointmentProcedureViewHolder.setProcedureName(note);
        } else if (type == DetailItem.TYPE_PROVIDER) {
            ProviderViewHolder providerViewHolder = ((ProviderViewHolder)holder);
            InpatientEventDetailsProvider provider = ((DetailItem)items.get(position)).provider;
            providerViewHolder.bind(provider, encounterContext, listener);
        } else if (type == DetailItem.TYPE_INSTRUCTION) {
            InstructionsViewHolder instructionsViewHolder = ((InstructionsViewHolder)holder);
            DetailItem item = ((DetailItem)items.get(position));
            // An emphasized instruction is bound as HTML together with the encounter context. An
            // item with neither text leaves the holder as it was.
            String emphasizedInstruction = item.emphasizedInstruction;
            if (emphasizedInstruction != null) {
                instructionsViewHolder.setHtmlText(emphasizedInstruction, encounterContext);
            } else {
                String plainInstruction = item.plainInstruction;
                if (plainInstruction != null) {
                    instructionsViewHolder.setPlainText(plainInstruction);
                }
            }
        } else {
            // Reached only for a viewType outside the six DetailItem constants.
            throw new IllegalArgumentException("Invalid Viewtype");
        }
    }

    /**
     * Procedure and note rows share one layout and one holder class. Every other type has its own
     * layout, and any unknown type throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (type == DetailItem.TYPE_HEADER) {
            view = inflater.inflate(R.layout.event_details_header_view_holder, viewGroup, false);
            return new EventDetailsHeaderViewHolder(view);
        } else if (type == DetailItem.TYPE_SECTION_HEADER) {
            view = inflater.inflate(R.layout.event_details_section_header, viewGroup, false);
            return new MedicationGroupViewHolder(view);
        } else if (type == DetailItem.TYPE_APPOINTMENT_PROCEDURE ||
                type == DetailItem.TYPE_APPOINTMENT_NOTE_ITEM) {
            view = inflater.inflate(R.layout.event_details_appointment_procedure, viewGroup, false);
            return new AppointmentProcedureViewHolder(view);
        } else if (type == DetailItem.TYPE_PROVIDER) {
            view = inflater.inflate(R.layout.event_details_appointment_provider, viewGroup, false);
            return new ProviderViewHolder(view);
        } else if (type == DetailItem.TYPE_INSTRUCTION) {
            view = inflater.inflate(R.layout.event_details_appointment_instructions_view_holder,
                    viewGroup, false);
            return new InstructionsViewHolder(view);
        }
        throw new IllegalArgumentException("Invalid Viewtype");
    }

    /**
     * One row of the list. Each factory sets viewType and at most one payload field, leaving the
     * others null, and the private constructor forces all creation through the factories. The type
     * constants double as getItemViewType values.
     */
    public static class DetailItem {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_SECTION_HEADER = 1;
        public static final int TYPE_APPOINTMENT_PROCEDURE = 2;
        public static final int TYPE_APPOINTMENT_NOTE_ITEM = 3;
        public static final int TYPE_PROVIDER = 4;
        public static final int TYPE_INSTRUCTION = 5;

        String plainInstruction, emphasizedInstruction;
        InpatientEventDetailsSurgicalProcedure surgicalProcedure;
        InpatientEventDetailsProvider provider;
        InpatientEventDetailsAppointmentProcedure appointmentProcedure;
        String text;
        String note;
        int viewType;

        public static DetailItem createHeaderItem() {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_HEADER;
            return item;
        }

        public static DetailItem createSectionItem(String text) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_SECTION_HEADER;
            item.text = text;
            return item;
        }

        public static DetailItem createAppointmentProcedureItem(InpatientEventDetailsAppointmentProcedure appointmentProcedure) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_APPOINTMENT_PROCEDURE;
            item.appointmentProcedure = appointmentProcedure;
            return item;
        }

        /**
         * Uses the appointment procedure view type but stores its payload in surgicalProcedure,
         * and binding tells the two kinds apart by that field.
         */
        public static DetailItem createSurgicalProcedureItem(InpatientEventDetailsSurgicalProcedure surgicalProcedure) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_APPOINTMENT_PROCEDURE;
            item.surgicalProcedure = surgicalProcedure;
            return item;
        }

        /**
         * Stores a plain string, such as a visit type name, shown in the procedure row layout.
         */
        public static DetailItem createNoteItem(String note) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_APPOINTMENT_NOTE_ITEM;
            item.note = note;
            return item;
        }

        public static DetailItem createProviderItem(InpatientEventDetailsProvider provider) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_PROVIDER;
            item.provider = provider;
            return item;
        }

        /**
         * isHTML decides which field holds the text. The adapter renders emphasizedInstruction as
         * HTML and plainInstruction as plain text, so createInstructionItem(text, true) gives a
         * row bound through setHtmlText.
         */
        public static DetailItem createInstructionItem(String text, boolean isHTML) {
            DetailItem item = new DetailItem();
            item.viewType = DetailItem.TYPE_INSTRUCTION;
            if (isHTML) {
                item.emphasizedInstruction = text;
            } else {
                item.plainInstruction = text;
            }
            return item;
        }

        private DetailItem() {}
    }
}
