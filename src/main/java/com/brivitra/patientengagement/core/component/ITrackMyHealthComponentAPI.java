package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for Track My Health component API
 */
public interface ITrackMyHealthComponentAPI extends IComponentAPI {
    /**
     * Gets access level for the track my health feature.
     * @param patientContext The patient context for which the decision is being made.
     * @return The access result
     */
    ComponentAccessResult hasAccessForTrackMyHealthActivity(@Nullable PatientContext patientContext);

    /**
     * Gets the intent for the track my health activity.
     * @param patientContext The patient context for which to show the feature.
     * @param context The context from which to launch the new activity.
     * @return The intent to launch the activity.
     */
    Intent getTrackMyHealthActivityIntent(@Nullable PatientContext patientContext, Context context);
}
