package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the ProblemList component api
 */

public interface IProblemListComponentAPI extends IComponentAPI {

    /**
     * Get the Issue List Bridging Parent Fragment
     *
     * @param accessToken The ABM Access Token
     * @return Issue List Bridging Parent Fragment
     */
    @Nullable
    Fragment getProblemListParentFragment(@Nullable EncounterContext accessToken, @Nullable String b2bMenuViewId);

    /**
     * Gets an ED Problem List Fragment.
     *
     * @param encounterContext The EncounterContext for which to load the ED problem list fragment for.
     * @param b2bMenuViewId The b2bMenuViewId for which to load the ED problem list for. If provided, will override the default menu view ID.
     * @return The ED Problem List fragment.
     */
    @Nullable
    Fragment getEDProblemListFragment(@Nullable EncounterContext encounterContext, @Nullable String b2bMenuViewId);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Outpatient Problem
     * List (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext PatientContext to check for Outpatient Problem List Access.
     *
     * @return NONLINKED_PROXY if user is in a Proxy flow for an unlinked patient, ALLOW_ACCESS if no other preconditions fail, GENERIC_DENY if otherwise.
     */
    @NonNull
    ComponentAccessResult hasAccessForOutpatientProblemList(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Encounter Specific Problem
     * List (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param encounterContext EncounterContext to check for Encounter Specific Problem List Access.
     *
     * @return NONLINKED_PROXY if user is in a Proxy flow for an unlinked patient, ALLOW_ACCESS if no other preconditions fail, GENERIC_DENY if otherwise.
     */
    @NonNull
    ComponentAccessResult hasAccessForEncounterSpecificProblemList(@Nullable EncounterContext encounterContext);
}
