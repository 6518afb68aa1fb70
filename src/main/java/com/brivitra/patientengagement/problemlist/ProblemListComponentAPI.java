/*
 * Creates problem list screens for an encounter and decides whether a patient may see the
 * encounter-specific or the outpatient problem list. Both fragment factories return null unless
 * the encounter context and its patient are present. The two access checks use different rules.
 * The encounter check denies access through a security point and then requires the PROBLEM_LIST
 * server feature. The outpatient check grants access only through the HEALTHISSUES security point.
 */
package com.brivitra.patientengagement.problemlist;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.problemlist.fragments.ProblemListFragment;
import com.brivitra.patientengagement.problemlist.fragments.ProblemListParentFragment;

public class ProblemListComponentAPI implements IProblemListComponentAPI {
    public ProblemListComponentAPI() {}

    @Override
    public Fragment getEDProblemListFragment(EncounterContext encounterContext, String title) {
        Fragment fragment = null;
        // A null context or a null patient yields null instead of a fragment; the same rule holds
        // in getProblemListParentFragment.
        if (encounterContext != null && encounterContext.getPatient() != null) {
            fragment = ProblemListFragment.newInstance(encounterContext, title);
        }
        return fragment;
    }

    @Override
    public Fragment getProblemListParentFragment(EncounterContext encounterContext, String title) {
        Fragment fragment = null;
        if (encounterContext != null && encounterContext.getPatient() != null) {
            fragment = ProblemListParentFragment.newInstance(encounterContext, title);
        }
        return fragment;
    }

    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Holding this security point denies access, the reverse of the outpatient check, where
        // holding HEALTHISSUES grants it. This denial is checked before the server feature.
        if (encounterContext.getPatient().hasSecurityPoint("DENYMyChartNowProblemList")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.PROBLEM_LIST)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext patientContext) {
        // Unlike the encounter check, no server feature is needed here; only the HEALTHISSUES
        // security point decides.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (patientContext.getPatient().hasSecurityPoint("HEALTHISSUES")) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.MISSING_SECURITY;
    }
}
