package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * Interface for the Questionnaires component api
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {

    /**
     *  Namespace for Broadcasting Intents in the Questionnaires component
     */
    public static final String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.questionnaires.broadcast.";

    /**
     * Action that can be broadcasted to indicate that questionnaires have been completed.
     */
    public static final String ACTION_QUESTIONNAIRES_COMPLETE = BROADCAST_NAMESPACE + "IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE";

    /**
     * Gets the Starting General Questionnaire Fragment for display from a notification or launch action.
     *
     * @param patientContext The PatientContext for which general questionnaires are being launched.
     * @param applicationContext The Application Context.
     * @return The Start General Questionnaire fragment.
     */
    @Nullable
    Fragment getStartQuestionnaireFragment(@NonNull final PatientContext patientContext, @NonNull final Context applicationContext, @NonNull final String questionnaireID);

    /**
     * Gets the MyChartWebArgs for general questionnaire.
     *
     * @param patientContext The PatientContext for the questionnaire.
     * @param queryParameters The query parameters for the questionnaire.
     * @return The MyChartWebArgs for the general questionnaire.
     */
    @Nullable
    MyChartWebArgs getWebArgsForGeneralQuestionnaire(@NonNull final PatientContext patientContext, @NonNull final ArrayList<Parameter> queryParameters);

    /**
     * Same contract as getWebArgsForGeneralQuestionnaire but for the history questionnaire; it
     * returns null when no web arguments can be built for the given patient context and query
     * parameters.
     */
    @Nullable
    MyChartWebArgs getWebArgsForHistoryQuestionnaire(@NonNull final PatientContext patientContext, @NonNull final ArrayList<Parameter> queryParameters);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Patient Questionnaires
     * (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext Patient Context - used to get the appropriate URL for Patient Questionnaires.
     * @return The access result for the Patient Questionnaires.
     */
    ComponentAccessResult hasAccessForPatientQuestionnaires(@NonNull final PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Inpatient Questionnaires
     * (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param accessToken Encounter Access Token - used to obtain needed diagnosis CSNs.
     * @return The access result for the Inpatient Questionnaires.
     */
    ComponentAccessResult hasAccessForInpatientQuestionnaires(@NonNull final EncounterContext accessToken);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to
     * the questionnaires component's General Questionnaire
     * (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other ComponentAccessResult values).
     *
     * @return IComponentAPI.ComponentAccessResult enum containing the access result for this method.
     */
    ComponentAccessResult hasAccessForGeneralQuestionnaire(@NonNull final PatientContext patientContext, @NonNull final String questionnaireId);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to
     * the questionnaires component's History Questionnaire
     * (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other ComponentAccessResult values).
     *
     * @return IComponentAPI.ComponentAccessResult enum containing the access result for this method.
     */
    ComponentAccessResult hasAccessForHistoryQuestionnaire(@NonNull final PatientContext patientContext);

    /**
     * Get a Patient Questionnaire Fragment for this app.
     *
     * @param patientContext The patientContext for which to get the patient questionnaires.
     * @return The Patient Questionnaire Fragment
     */
    @Nullable
    Fragment getPatientQuestionnairesFragment(@NonNull final PatientContext patientContext, @NonNull final Context context);

    /**
     * Get an Inpatient Questionnaires Fragment for this app.
     *
     * @param accessToken The ABM Access Token
     * @return Inpatient Questionnaires Fragment
     */
    @Nullable
    Fragment getInpatientQuestionnairesFragment(@NonNull final EncounterContext accessToken, @NonNull Context applicationContext, @Nullable String browserType);
}
