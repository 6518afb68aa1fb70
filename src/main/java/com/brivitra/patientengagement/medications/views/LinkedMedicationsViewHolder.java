/*
 * Shows a group of linked medications as a link-type label above a container of standard
 * medication cells. bind inflates one cell per medication in the group and binds it through a
 * fresh MedicationViewHolder, passing the item's confidential flag and proxy names unchanged to
 * each cell. Inline education uses the host, fragment and encounter context stored by
 * setHostContext. setHostContext therefore has to run before bind, or those arguments are still
 * null. LinkedMedicationsItem only carries the group and its display flags into bind.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.OrderLinkType;

import java.util.List;

public class LinkedMedicationsViewHolder extends BaseMedicationViewHolder {
    private final MyChartTextView labelView;
    private final LinearLayout container;
    private final Context context;
    /**
     * Set only through setHostContext; null until then.
     */
    private IComponentHost componentHost;
    private Fragment fragment;
    private EncounterContext encounterContext;

    /**
     * Each call clears the container first and then adds one view per linked medication.
     */
    public void bind(LinkedMedicationsItem item) {
        container.removeAllViews();
        EncounterSpecificLinkedMedicationsGroup linkedMedsGroup = item.getGroup();
        boolean isConfidential = item.isConfidential();
        List<String> proxyNames = item.getProxyNames();
        // With no group, the container stays empty and the label keeps whatever visibility and
        // text it had before.
        if (linkedMedsGroup != null) {
            OrderLinkType linkType = linkedMedsGroup.getOrderLinkType();
            bindLinkLabel(linkType);
            List<EncounterSpecificMedication> linkedMeds = linkedMedsGroup.getLinkedMedications();
            for (EncounterSpecificMedication linkedMedication : linkedMeds) {
                // attachToRoot is false, so the view gets the container's layout params but is
                // added explicitly below.
                View medView = LayoutInflater.from(context).inflate(R.layout.wp_med_encounterspecific_standard_constraintlayout, container, false);
                // Child holders are not kept; each bind builds new ones that only live to fill
                // their view.
                MedicationViewHolder viewHolder = new MedicationViewHolder(medView, context);
                MedicationViewHolder.MedicationItem medicationItem = new MedicationViewHolder.MedicationItem(linkedMedication, isConfidential, proxyNames);
                viewHolder.bind(medicationItem);
                if(linkedMedication.hasEducationSource()) {
                    viewHolder.bindInlineEducation(linkedMedication, componentHost, encounterContext, fragment);
                }
                container.addView(medView);
            }
        }
    }

    private void bindLinkLabel(OrderLinkType linkType) {
        // Starts empty, so any link type other than OR and AND ends up hiding the label; a null
        // linkType makes the switch throw NullPointerException.
        String linkTypeString = "";

        switch (linkType) {
            case OR:
                linkTypeString = context.getString(R.string.wp_medications_encounterspecific_linked_medication_or_label);
                break;
            case AND:
                linkTypeString = context.getString(R.string.wp_medications_encounterspecific_linked_medication_and_label);
                break;
        }
        if(StringUtils.isNullOrWhiteSpace(linkTypeString)) {
            // The label is hidden here and made visible again when a label is set.
            labelView.setVisibility(View.GONE);
        }
        else {
            labelView.setText(linkTypeString);
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Supplies the values that bind forwards to bindInlineEducation for medications with an
     * education source.
     */
    public void setHostContext(@NonNull IComponentHost componentHost, @NonNull Fragment fragment, @NonNull EncounterContext encounterContext) {
        this.componentHost = componentHost;
        this.fragment = fragment;
        this.encounterContext = encounterContext;
    }

    public LinkedMedicationsViewHolder(View itemView, Context context) {
        super(itemView);
        this.labelView = itemView.findViewById(R.id.wp_linked_cell_label);
        this.container = itemView.findViewById(R.id.wp_linked_cell_container);
        this.context = context;
    }

    /**
     * Immutable bundle of one group and the confidentiality data that is applied to every
     * medication in it.
     */
    public static class LinkedMedicationsItem {
        private final EncounterSpecificLinkedMedicationsGroup group;
        private final boolean confidential;
        private final List<String> proxyNames;
        public LinkedMedicationsItem(EncounterSpecificLinkedMedicationsGroup group, boolean isConfidential, List<String> proxyNames) {
            this.group = group;
            this.confidential = isConfidential;
            this.proxyNames = proxyNames;
        }

        public EncounterSpecificLinkedMedicationsGroup getGroup() {
            return group;
        }

        public List<String> getProxyNames() {
            return proxyNames;
        }

        public boolean isConfidential() {
            return confidential;
        }
    }
}
