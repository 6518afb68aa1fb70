package com.brivitra.patientengagement.core.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A PatientEngagementComponent that incorporates Medications functionality.
 */
public interface IMedicationsComponentAPI extends IComponentAPI {

    /**
     * Always returns a result, even when the encounter context is null.
     */
    @NonNull
    ComponentAccessResult hasAccessForEncounterSpecificMedications(@Nullable EncounterContext encounterContext);

    /**
     * May return null, for example when access is not granted; the title is optional.
     */
    @Nullable
    Fragment getEncounterSpecificMedicationsParentFragment(@Nullable EncounterContext encounterContext, @Nullable String activityTitle);

    /*
    * This should be used for any page where you want to present only outpatient meds.
    */
    @NonNull
    ComponentAccessResult hasAccessForOutpatientMedications(@Nullable PatientContext patientContext);

}
