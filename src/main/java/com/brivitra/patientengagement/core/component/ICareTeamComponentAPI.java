package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Care team and treatment team access checks and fragment builders; every access check returns a
 * non-null result even for a null context.
 */
public interface ICareTeamComponentAPI extends IComponentAPI {

    /**
     * Checks if a patient has care teams access
     * @param patientContext instance of {@link PatientContext}
     * @return an instance of {@link ComponentAccessResult}
     */
    @NonNull
    ComponentAccessResult hasAccessForCareTeam(@Nullable PatientContext patientContext);

    /**
     * Checks if a context has treatment team access
     * @param encounterContext instance of {@link EncounterContext}
     * @return an instance of {@link ComponentAccessResult}
     */
    @NonNull
    ComponentAccessResult hasAccessForTreatmentTeam(@Nullable EncounterContext encounterContext);

    /**
     * Checks if a context has provider bio access
     * @param encounterContext instance of {@link EncounterContext}
     * @return an instance of {@link ComponentAccessResult}
     */
    @NonNull
    ComponentAccessResult hasAccessForProviderBio(@Nullable EncounterContext encounterContext);

    /**
     * Gets an instance of Care Team component fragment
     * @param patientContext instance of {@link PatientContext}
     * @param title title of the fragment
     * @return an instance of Fragment
     */
    @Nullable
    Fragment getFullscreenCareTeamFragment(PatientContext patientContext, @Nullable String title);

    /**
     * Gets an instance of treatment team component fragment
     * @param encounterContext instance of {@link EncounterContext}
     * @param title title of the fragment
     * @return an instance of Fragment
     */
    @Nullable
    Fragment getTreatmentTeamFragment(@Nullable EncounterContext encounterContext, @Nullable String title);

    /**
     * Gets an instance of treatment team list component fragment
     * @param encounterContext instance of {@link EncounterContext}
     * @param title title of the fragment
     * @return an instance of Fragment
     */
    @Nullable
    Fragment getTreatmentTeamListFragment(@Nullable EncounterContext encounterContext, @Nullable String title);

    /**
     * Gets an instance of provider bio component fragment
     * @param encounterContext instance of {@link EncounterContext}
     * @param title title of the fragment
     * @param providerUserId the user ID of the provider
     * @return an instance of Fragment
     */
    @Nullable
    Fragment getProviderBioFragment(@Nullable EncounterContext encounterContext, @NonNull String title, @NonNull String providerUserId);

}
