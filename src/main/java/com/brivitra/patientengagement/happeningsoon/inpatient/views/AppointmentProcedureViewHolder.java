/*
 * Binds one procedure row in the inpatient event details list, showing a name and an optional
 * inline education button. The constructor looks up the name view, education view and container
 * from the row layout, and the bind methods only set the name text. setInlineEducation uses the
 * education source's result to decide whether the row can be tapped. When it can, a tap anywhere
 * on the container opens the education content.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;

public class AppointmentProcedureViewHolder extends RecyclerView.ViewHolder {
    private ConstraintLayout container;
    private MyChartTextView nameView;
    private InlineEducationView educationView;

    /**
     * Appointment and surgical procedures share this layout. Both bind methods and
     * setProcedureName write only the name text and leave the education state to
     * setInlineEducation.
     */
    public void bindAppointmentProcedure(InpatientEventDetailsAppointmentProcedure procedure) {
        nameView.setText(procedure.getName());
    }

    public void bindSurgicalProcedure(InpatientEventDetailsSurgicalProcedure procedure) {
        nameView.setText(procedure.getName());
    }

    public void setProcedureName(String name) {
        nameView.setText(name);
    }

    public void setInlineEducation(IInlineEducationSource inlineEducationSource,
                                   IComponentHost componentHost,
                                   EncounterContext encounterContext,
                                   Fragment fragment) {
        // setInlineEducationSource returns whether the education view accepted the source. On
        // true, the whole container forwards its taps to the education view so the row acts as one
        // button, and the view is shown.
        if (educationView.setInlineEducationSource(inlineEducationSource, componentHost, encounterContext, encounterContext, fragment)) {
            InstrumentationCallbacks.setOnClickListenerCalled(container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationView.onInlineEducationViewClick();
                }
            });
            educationView.setVisibility(View.VISIBLE);
        }
        else {
            // When no source is accepted, the education view is hidden and any listener set by an
            // earlier bind is removed from the container.
            container.setOnClickListener(null);
            educationView.setVisibility(View.GONE);
        }
    }
    /**
     * Each id must exist in the row layout, or the later bind calls reach a null view.
     */
    public AppointmentProcedureViewHolder(View rootView) {
        super(rootView);
        this.nameView = (MyChartTextView) rootView.findViewById(R.id.event_details_appointment_procedure_name);
        this.educationView = (InlineEducationView) rootView.findViewById(R.id.event_details_appointment_procedure_inlineeducation);
        this.container = (ConstraintLayout) rootView.findViewById(R.id.event_details_appointment_container);
    }


}
