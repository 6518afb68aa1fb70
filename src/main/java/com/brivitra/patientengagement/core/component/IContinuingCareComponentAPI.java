/*
 * Contract implemented by ContinuingCareComponentAPI. It provides access checks from either an
 * encounter or a patient context, and builders for the main continuing care fragment and for the
 * open list fragment that handles an epichttp value.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Public interface for ContinuingCare component API implementation
 */
public interface IContinuingCareComponentAPI extends IComponentAPI {
    /**
     * The context arguments are marked non-null. ContinuingCareComponentAPI still returns
     * NOT_AUTHENTICATED when the organization or patient inside the context is null.
     */
    ComponentAccessResult hasAccessForContinuingCare(@NonNull EncounterContext encounterContext);

    ComponentAccessResult hasAccessForContinuingCare(@NonNull PatientContext patientContext);

    /**
     * Both fragment builders are marked nullable, so callers must handle a missing fragment.
     */
    @Nullable
    Fragment getContinuingCareFragment(@NonNull EncounterContext encounterContext, @NonNull Context context, @Nullable String title);

    @Nullable
    Fragment getOpenListFragment(@NonNull EncounterContext context, @NonNull Context appContext, @Nullable String epicHttp);
}
