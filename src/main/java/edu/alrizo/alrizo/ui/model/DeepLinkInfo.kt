/*
 * Carries a deep-link target as a Parcelable, so it can be put in a Bundle or Intent: a wprId, a
 * raw feature string and an optional IWPDeepLink, all held in mutable properties. The nested
 * FeatureId enum lists the link ids this code recognises. FeatureId.tryParse turns a raw string
 * into one of those ids, falling back to UNKNOWN. The companion map then translates a parsed
 * FeatureId into the app's own Feature.FeatureId, so resolving a link means calling tryParse and
 * then looking up the result in map.
 */
package edu.alrizo.alrizo.ui.model

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.data.model.Feature
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import kotlinx.parcelize.Parcelize

@StabilityInferred(parameters = 0)
@Parcelize
data class DeepLinkInfo(
    var wprId: String,
    var feature: String,
    var iwpDeepLink: IWPDeepLink? = null
) : Parcelable {

    @Suppress("ComplexMethod")
    companion object {
        /**
         * The mapping is many-to-one: LABS and LABDETAIL both map to TEST_RESULTS, and
         * APPOINTMENTS, VISITDETAILS and CHECK_IN all map to UPCOMING_APPOINTMENTS. UNKNOWN is not
         * a key, so map[FeatureId.UNKNOWN] returns null and callers must handle that case.
         */
        val map: Map<FeatureId, Feature.FeatureId> = mapOf(
            FeatureId.LABS to Feature.FeatureId.TEST_RESULTS,
            FeatureId.LABDETAIL to Feature.FeatureId.TEST_RESULTS,
            FeatureId.APPOINTMENTS to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.VISITDETAILS to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.VISITSUMMARY to Feature.FeatureId.NOTES_AND_DOCUMENTS,
            FeatureId.APPTMAKE to Feature.FeatureId.REQUEST_APPOINTMENT,
            FeatureId.APPTSCHED to Feature.FeatureId.REQUEST_APPOINTMENT,
            FeatureId.SCHEDULING to Feature.FeatureId.SCHEDULING,
            FeatureId.MEDSLIST to Feature.FeatureId.MEDICATIONS,
            FeatureId.HEALTHMAINT to Feature.FeatureId.TO_DOS,
            FeatureId.TODO to Feature.FeatureId.TO_DOS,
            FeatureId.SNAPSHOT to Feature.FeatureId.HEALTH_SUMMARY,
            FeatureId.IMMUNIZATIONS to Feature.FeatureId.IMMUNIZATIONS,
            FeatureId.QUESTIONNAIRELIST to Feature.FeatureId.QUESTIONNAIRES,
            FeatureId.PEFLTLST to Feature.FeatureId.TRACK_MY_HEALTH,
            FeatureId.INSURANCE to Feature.FeatureId.INSURANCE,
            FeatureId.ONMYWAY to Feature.FeatureId.FIND_CARE_NOW,
            FeatureId.ONDEMANDTELEHEALTH to Feature.FeatureId.ON_DEMAND_VIDEO,
            FeatureId.PREMIUMBILLING to Feature.FeatureId.BILLING,
            FeatureId.LETTERS to Feature.FeatureId.LETTERS,
            FeatureId.MESSAGES to Feature.FeatureId.MESSAGES,
            FeatureId.MESSAGEDETAIL to Feature.FeatureId.MESSAGES,
            FeatureId.MEDADVICE to Feature.FeatureId.SYMPTOM_CHECKER,
            FeatureId.CUSTSVC to Feature.FeatureId.PATIENT_ACCOUNT_SERVICES,
            FeatureId.PATIENTESTIMATES to Feature.FeatureId.ESTIMATES,
            FeatureId.ACCOUNTSETTINGS to Feature.FeatureId.ACCOUNT_SETTINGS,
            FeatureId.COMMUNITYMANGE to Feature.FeatureId.PATIENT_PREFERENCES,
            FeatureId.CARE_TEAM to Feature.FeatureId.CARE_TEAM,
            FeatureId.CLINICAL_CARE_TEAM to Feature.FeatureId.CARE_TEAM,
            FeatureId.CHECK_IN to Feature.FeatureId.UPCOMING_APPOINTMENTS,
            FeatureId.PREVENTIVE_CARE to Feature.FeatureId.PREVENTATIVE_CARE,
            FeatureId.COVID_STATUS to Feature.FeatureId.COVID19_STATUS,
            FeatureId.FAST_PASS to Feature.FeatureId.FAST_PASS
        )
    }

    @Suppress("unused")
    enum class FeatureId(val id: String) {
        /**
         * Fallback that tryParse returns when no id matches; it has no entry in map.
         */
        UNKNOWN("unknown"),
        LABS("labs"),
        LABDETAIL("labdetail"),
        APPOINTMENTS("appointments"),
        VISITDETAILS("visitdetails"),
        VISITSUMMARY("visitsummary"),
        APPTMAKE("apptmake"),
        APPTSCHED("apptsched"),
        SCHEDULING("scheduling"),
        MEDSLIST("medslist"),
        HEALTHMAINT("healthmaint"),
        TODO("todo"),
        SNAPSHOT("snapshot"),
        IMMUNIZATIONS("immunizations"),
        QUESTIONNAIRELIST("questionnairelist"),
        PEFLTLST("pefltlst"),
        INSURANCE("insurance"),
        ONMYWAY("onmyway"),
        ONDEMANDTELEHEALTH("ondemandtelehealth"),
        PREMIUMBILLING("premiumbilling"),
        LETTERS("letters"),
        MESSAGES("messages"),
        MESSAGEDETAIL("messagedetail"),
        MEDADVICE("medadvice"),
        CUSTSVC("custsvc"),
        PATIENTESTIMATES("patientestimates"),
        ACCOUNTSETTINGS("accountsettings"),
        /**
         * The constant name lacks an "a", but tryParse compares ids, so "communitymanage" parses
         * to this constant while "communitymange" gives UNKNOWN.
         */
        COMMUNITYMANGE("communitymanage"),
        CARE_TEAM("careteam"),
        /**
         * The id includes a slash, and tryParse compares the whole string, so only
         * "clinical/careteam" matches this constant; plain "careteam" gives CARE_TEAM.
         */
        CLINICAL_CARE_TEAM("clinical/careteam"),
        CHECK_IN("checkin"),
        PREVENTIVE_CARE("preventivecare"),
        COVID_STATUS("covidstatus"),
        /**
         * The id is "visits", not the constant name, so "visits" parses to FAST_PASS while
         * "fast_pass" gives UNKNOWN.
         */
        FAST_PASS("visits");

        companion object {
            /**
             * Scans values() in declaration order and returns the first case-insensitive id match,
             * so "LABS" and "labs" both give LABS. Unlike valueOf, any string with no match gives
             * UNKNOWN instead of throwing.
             */
            internal fun tryParse(id: String): FeatureId {
                return values().firstOrNull {
                    it.id.equals(id, ignoreCase = true)
                } ?: return UNKNOWN
            }
        }
    }
}
