package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the Questionnaires Bridging component api
 */
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {
    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Questionnaire Activity (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext for which to check access for the Questionnaire Activity.
     * @return The access result for the Questionnaire Activity.
     */
    ComponentAccessResult hasAccessForQuestionnaireActivity(@Nullable final PatientContext patientContext);

    /**
     * Gets an Intent for the Patient Assigned Questionnaire Activity.
     *
     * @param patientContext The PatientContext associated with the Questionnaire.
     * @param context Application context.
     * @param redZoneUrl The redZoneUrl for the URL set up by the user.
     * @param jSessionId The ID of the session.
     * @param jDataStoreHeader The locked data store header.
     * @return The created intent
     */
    Intent getPatientAssignedQuestionnaireActivityIntent(@Nullable PatientContext patientContext, Context context, String redZoneUrl, String jSessionId, String jDataStoreHeader);
}
