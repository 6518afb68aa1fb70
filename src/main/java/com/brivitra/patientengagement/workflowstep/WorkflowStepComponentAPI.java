/*
 * Decides whether the workflow step widget may be shown for an encounter context, and creates its
 * fragment only when access is allowed.
 */
package com.brivitra.patientengagement.workflowstep;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment;

public final class WorkflowStepComponentAPI implements IWorkflowStepComponentAPI {

    @Override
    public Fragment getWorkflowStepWidgetteFragment(EncounterContext context){
        // Any result other than ACCESS_ALLOWED, including UNKNOWN_ERROR, makes this method return
        // null, so callers must handle a missing fragment.
        ComponentAccessResult componentAccessResult = hasAccessForWorkflowStep(context);
        if (componentAccessResult != ComponentAccessResult.ACCESS_ALLOWED){
            return null;
        }
        return WorkflowStepFragment.Factory.newInstance(context);
    }

    @Override
    public ComponentAccessResult hasAccessForWorkflowStep(EncounterContext context) {
        // Checks run in order: a null context gives UNKNOWN_ERROR, then a missing patient or
        // organization gives NOT_AUTHENTICATED.
        if (context == null) {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }
        IPEPerson patient = context.getPatient();
        IPEOrganization org = context.getOrganization();
        if (patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Only proxy access requires the BEDSIDEWORKFLOWSTEP security point; a non-proxy patient
        // with an organization is allowed without it.
        if (context.isPatientProxy()) {
            if (!patient.hasSecurityPoint("BEDSIDEWORKFLOWSTEP"))
                return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
