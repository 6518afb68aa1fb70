/*
 * Builds care team screens only after an access check passes: every fragment getter returns null
 * unless its check yields ACCESS_ALLOWED. The patient-wide provider list uses
 * hasAccessForCareTeam, while the treatment team widget, treatment team list and provider bio all
 * use hasAccessForTreatmentTeam. Each check tests conditions in a fixed order (authentication,
 * security, server feature), and the first failure decides the result.
 */
package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.EncounterCareTeamWidgetFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * Implementation of interface to access Care Team component.
 */

public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    @Override
    public Fragment getFullscreenCareTeamFragment(PatientContext patientContext, String sourceComponentId) {
        // The null test runs first, so a null context returns null here; hasAccessForCareTeam
        // would also report NOT_AUTHENTICATED for it.
        if (patientContext != null && hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED)
            return ProviderListFragment.newInstance(patientContext, false, sourceComponentId);
        return null;
    }

    @Override
    public Fragment getProviderBioFragment(EncounterContext encounterContext, String providerId, String sourceComponentId) {
        // A null encounterContext already makes hasAccessForTreatmentTeam return
        // NOT_AUTHENTICATED, so null is returned without reaching the factory.
        if (hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null)
            return ProviderBioFragment.newInstance(encounterContext, providerId, sourceComponentId, false);
        return null;
    }

    @Override
    public Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String sourceComponentId) {
        if (hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null)
            return EncounterCareTeamWidgetFragment.newInstance(encounterContext, sourceComponentId);
        return null;
    }

    @Override
    public Fragment getTreatmentTeamListFragment(EncounterContext encounterContext, String sourceComponentId) {
        if (hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null) {
            // Builds the same fragment class as the patient-wide list, but from an encounter
            // context and with the flag set to true instead of false.
            return ProviderListFragment.newInstance(encounterContext, true, sourceComponentId);
        }
        return null;
    }

    @Override
    public ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null)
            return ComponentAccessResult.NOT_AUTHENTICATED;

        // Access needs this security point to be present. Example: a patient without it whose
        // organization also lacks CLINICAL_INFO gets MISSING_SECURITY, because this check runs
        // before the feature check.
        if (!patientContext.getPatient().hasSecurityPoint("PROVIDERWIDGETLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CLINICAL_INFO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForProviderBio(EncounterContext encounterContext) {
        // Provider bio access follows exactly the treatment team rules, so a change there changes
        // both.
        return hasAccessForTreatmentTeam(encounterContext);
    }

    @Override
    public ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null ||
                encounterContext.getOrganization() == null || encounterContext.getEncounter() == null)
            return ComponentAccessResult.NOT_AUTHENTICATED;

        // Unlike the care team check, this is a deny point: having it blocks access, and lacking
        // it allows access.
        if (encounterContext.getPatient().hasSecurityPoint("DENYBedsideCareTeam")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Reached only when the context is complete and the deny point is absent.
        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
