/*
 * Translates a parcelable deep-link type string into an app feature id. The string is matched
 * case-insensitively against the lowercase ids of the nested FeatureId enum. The matching entry is
 * then looked up in featureMap to get a Feature.FeatureId. A string with no matching id, or an id
 * that has no entry in the map, ends up as Feature.FeatureId.UNKNOWN.
 */
package edu.alrizo.alrizo.ui.model

import android.annotation.SuppressLint
import android.os.Parcelable

import edu.alrizo.alrizo.data.model.Feature

import java.util.Locale

import kotlinx.parcelize.Parcelize

@Parcelize
data class DeepLink(var type: String = "" , var isProxy : Boolean = true, var source : String ? = ""): Parcelable {

    /**
     * Computed on each access, so changing type later changes the result. For example,
     * "PatientHome" parses to PATIENT_HOME and resolves to Feature.FeatureId.PATIENT_HOME, while
     * "foo" parses to UNKNOWN, which has no map entry, giving Feature.FeatureId.UNKNOWN.
     */
    val toFeature: Feature.FeatureId
        get() {
            val featureId = FeatureId.tryParse(this.type)
            return if (DeepLink.featureMap.containsKey(featureId)) DeepLink.featureMap[featureId] ?: Feature.FeatureId.UNKNOWN else Feature.FeatureId.UNKNOWN
        }

    companion object {
        /**
         * Several link ids share one destination: the appointment guide, mammogram screening,
         * offers and pre-registration reminder ids all lead to UPCOMING_APPOINTMENTS.
         */
        val featureMap: Map<FeatureId, Feature.FeatureId> = mapOf(
            FeatureId.SYMPTOM_CHECKER to Feature.FeatureId.SYMPTOM_CHECKER,
            FeatureId.NEW_APPOINTMENT_LANDING_PAGE to Feature.FeatureId.REQUEST_APPOINTMENT,
            FeatureId.PATIENT_APPOINTMENT_GUIDE to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.PATIENT_MAMMOGRAM_SCREENING to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.DOCUMENT_CENTER to Feature.FeatureId.DOCUMENT_CENTER,
            FeatureId.PATIENT_MAMMOGRAM_SCREENING to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.PATIENT_APPOINTMENT_OFFERS to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.INCOMPLETE_APPOINTMENT_QUESTIONNAIRE_REMINDER to Feature.FeatureId.QUESTIONNAIRES,
            FeatureId.NEW_TEST_RESULT to Feature.FeatureId.TEST_RESULTS,
            FeatureId.PRESCRIPTION_READY to Feature.FeatureId.MEDICATIONS,
            FeatureId.PRE_APPOINTMENT_REGISTRATION_REMINDER to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.PATIENT_HOME to Feature.FeatureId.PATIENT_HOME


        )
    }

    /**
     * Each id is a lowercase string, which tryParse relies on since it lowercases only its input.
     */
    enum class FeatureId(val id: String) {
        UNKNOWN("unknown"),
        SYMPTOM_CHECKER("symptomchecker"),
        NEW_APPOINTMENT_LANDING_PAGE("newappointmentlandingpage"),
        PATIENT_APPOINTMENT_GUIDE("patientappointmentguide"),
        PATIENT_MAMMOGRAM_SCREENING("mammogramscreening"),
        DOCUMENT_CENTER("documentcenter"),
        PATIENT_APPOINTMENT_OFFERS("appointmentoffers"),
        INCOMPLETE_APPOINTMENT_QUESTIONNAIRE_REMINDER("incompleteapptquestionnairereminder"),
        NEW_TEST_RESULT("newtestresult"),
        PATIENT_HOME("patienthome"),
        PRESCRIPTION_READY("prescriptionready"),
        PRE_APPOINTMENT_REGISTRATION_REMINDER("preappointmentregistrationreminder");

        companion object {
            @SuppressLint("DefaultLocale")
            internal fun tryParse(id: String): FeatureId {
                // Lowercased with the root locale, so matching is case-insensitive against the
                // lowercase ids below.
                val idLower = id.lowercase(Locale.ROOT)

                // Linear scan over all constants, where the first exact match wins.
                for (r in values()) {
                    if(r.id == idLower) {
                        return r
                    }
                }

                return UNKNOWN
            }
        }
    }
}
