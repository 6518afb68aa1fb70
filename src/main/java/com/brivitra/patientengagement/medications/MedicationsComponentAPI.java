/*
 * Answers whether the current session may open encounter-specific or outpatient medications, and
 * builds the encounter-specific parent fragment. Each access method runs its checks in a fixed
 * order and returns the result of the first one that fails. Because the context check comes first,
 * a missing context always reports NOT_AUTHENTICATED before any security or feature check runs.
 */
package com.brivitra.patientengagement.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsParentFragment;

public class MedicationsComponentAPI implements IMedicationsComponentAPI {

    @Override
    public Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String activityTitle) {
        // Returns null instead of a fragment when there is no patient, so callers must handle a
        // null result.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }
        return EncounterSpecificMedicationsParentFragment.newInstance(encounterContext, activityTitle);
    }

    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Having this deny security point blocks access, whereas the outpatient check below
        // requires its point to be present.
        if (context.getPatient().hasSecurityPoint("DENYMyChartNowMedications")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.ENCOUNTERSPECIFIC_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientMedications(PatientContext context) {
        // Unlike the encounter-specific check, this method does not test whether a server feature
        // is available.
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!context.getPatient().hasSecurityPoint("MEDSREVIEW")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
