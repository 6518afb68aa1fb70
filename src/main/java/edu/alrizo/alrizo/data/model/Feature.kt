/*
 * Models a navigable app feature with an id, title, mode, tags, badge count and URLs, which can be
 * read from JSON, written back to JSON and passed as a Parcelable. getObject streams fields out of
 * a JsonReader into a new Feature, mapping the "Switch" and "Id" strings to the Mode and FeatureId
 * enums through their case-insensitive tryParse lookups. toJSONObject writes the same keys that
 * getObject reads, so a serialised Feature can be parsed again. Unrecognised mode or id strings
 * become UNKNOWN rather than failing the parse. hasMatchingTags lets callers filter features by a
 * free-text query against their tags.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@Parcelize
open class Feature constructor (
        var id: FeatureId = FeatureId.UNKNOWN,
        var title: String = "",
        var mode: Mode = Mode.UNKNOWN,
        var tags: List<String> = emptyList(),
        var badgeValue: Int = -1,
        var url: String = "",
        var imageUrl: String? = null
): JsonObject<Feature>(), Parcelable {

    /**
     * Enum of Mode values.
     */
    enum class Mode(val id: String) {
        UNKNOWN("UNKNOWN"),
        MAYO("MAYO"),
        EPIC("EPIC"),
        EPIC_LINK("EPICLINK"),
        WEB("WEB");

        companion object {
            /**
             * Compares ignoring case and falls back to UNKNOWN, so "epiclink" and "EpicLink" both
             * give EPIC_LINK.
             */
            fun tryParse(id: String): Mode {
                return values().firstOrNull { value -> value.id.equals(id, ignoreCase = true)} ?: UNKNOWN
            }
        }
    }

    /**
     * Enum of Feature Id values.
     */
    enum class FeatureId(val id: String) {
        /**
         * Several ids do not follow the constant names, for example FAST_PASS is "visits" and
         * PREVENTATIVE_CARE is "healthadvisories". Some ids are mixed case, such as
         * "trendsDashboard", and the ignore-case lookup in tryParse matches them regardless of how
         * the server capitalises them.
         */
        UNKNOWN("unknown"),
        UPCOMING_APPOINTMENTS("upcomingappointments"),
        REQUEST_APPOINTMENT("requestappointment"),
        MESSAGE_CARE_TEAM("messagecareteam"),
        EXPRESS_CARE_ONLINE("expresscareonline"),
        ECO_MODAL("ecomodal"),
        SYMPTOM_CHECKER("symptomchecker"),
        FIND_CARE_NOW("findcarenow"),
        ON_DEMAND_VIDEO("ondemandvideo"),
        MESSAGES("messages"),
        LETTERS("letters"),
        NOTES_AND_DOCUMENTS("notesanddocuments"),
        DOCUMENT_CENTER("documentcenter"),
        TEST_RESULTS("testresults"),
        LAB_RESULTS("labresults"),
        RADIOLOGY_RESULTS("radiologyresults"),
        PATHOLOGY_RESULTS("pathologyresults"),
        MEDICATIONS("medications"),
        MAYO_CLINIC_PHARMACY_REFILLS("mayoclinicpharmacyrefills"),
        QUESTIONNAIRES("questionnaires"),
        TO_DOS("todo"),
        TRACK_MY_HEALTH("trackmyhealth"),
        EDUCATION("education"),
        CARE_TEAM("careteam"),
        MEDICAL_AND_FAMILY_HISTORY("medicalhistory"),
        PREVENTATIVE_CARE("healthadvisories"),
        INSURANCE_SUMMARY("insurancesummary"),
        INSURANCE_CLAIMS("claims"),
        INSURANCE_COVERAGE_DETAILS("coveragedetails"),
        EXPERIMENTS("experiments"),
        COACH_CHAT("coachchat"),
        HEALTH_SUMMARY("healthsummary"),
        IMMUNIZATIONS("immunizations"),
        ALLERGIES("allergies"),
        VITAL_SIGNS("vitalsigns"),
        HEALTH_ISSUES("healthissues"),
        SHARE_EVERYWHERE("shareeverywhere"),
        BILLING("billing"),
        ESTIMATES("estimates"),
        INSURANCE("insurance"),
        PATIENT_ACCOUNT_SERVICES("patientaccountservices"),
        DEMOGRAPHICS("demographics"),
        FAMILY_ACCESS("familyaccess"),
        ACCOUNT_SETTINGS("accountsettings"),
        PATIENT_PREFERENCES("patientpreferences"),
        WEB("web"),
        COVID19_STATUS("covid-19status"),
        LINK_MY_ACCOUNTS("linkmyaccounts"),
        FAST_PASS("visits"),
        SCHEDULING("scheduling"),
        EPIC_LINK("epiclink"),
        SHARING_HUB("sharinghub"),
        ACTIONPLAN("actionplan"),
        TRENDS_DASHBOARD("trendsDashboard"),
        MANAGE_LINKED_DEVICES("manageLinkedDevices"),
        COMMUNICATION_PREFERENCES("communicationPreferences"),
        CARE_JOURNEYS("careJourneys"),
        RESEARCH_STUDIES("researchStudies"),
        PATIENT_HOME("home"),
        FINANCIAL_COUNSELING("financialCounselingAppointment");

        companion object {
            fun tryParse(id: String): FeatureId {
                return values().firstOrNull { value -> value.id.equals(id, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }

    /**
     * Returns a new Feature and leaves the receiver untouched; fields missing from the JSON keep
     * their constructor defaults, so a feature without "BadgeValue" keeps badgeValue at -1.
     */
    override fun getObject(jsonReader: JsonReader): Feature {

        val feature = Feature()

        // A JSON null instead of an object is consumed and produces a default Feature with id and
        // mode UNKNOWN.
        if (jsonReader.peek() != JsonToken.NULL) {

            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // The mode arrives under the key "Switch", not "Mode". BadgeValue is read with
                // nextInt directly rather than through SafeJsonParsing. Unknown keys are skipped
                // so parsing continues with the next name.
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Switch" -> feature.mode = Mode.tryParse(SafeJsonParsing.getString(jsonReader))
                    "Id" -> feature.id = FeatureId.tryParse(SafeJsonParsing.getString(jsonReader))
                    "Title" -> feature.title = SafeJsonParsing.getString(jsonReader)
                    "Tags" -> feature.tags = SafeJsonParsing.getStringList(jsonReader)
                    "BadgeValue" -> feature.badgeValue = jsonReader.nextInt()
                    "Url" -> feature.url = SafeJsonParsing.getString(jsonReader)
                    "ImageUrl" -> feature.imageUrl = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()

        } else {
            jsonReader.nextNull()
        }

        return feature
    }

    /**
     * Checks if feature has matching tag.
     * @param queryString the text to look for in the feature's tags.
     * @return true if the first tag containing the query, ignoring case, is not empty.
     */
    fun hasMatchingTags(queryString: String): Boolean {
        val tagList = this.tags
        // Takes the first tag that contains the query, or an empty string if none does, and
        // reports whether that string is non-empty. For tags ["Lab Results", "Blood"] and query
        // "lab", the first tag matches, so the result is true. An empty tag list gives false. An
        // empty query matches every tag, so the result then depends only on whether the first tag
        // is non-empty.
        return tagList.filter { e -> e.contains(queryString, ignoreCase = true) }.firstOrNull().orEmpty().isNotEmpty()
    }

    @SuppressWarnings("ComplexMethod")
    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            // Writes the enum ids rather than the constant names, matching what tryParse expects
            // when the JSON is read back.
            json.put("Id", id.id)
            json.put("Title", title)
            json.put("Switch", mode.id)
            json.put("BadgeValue", badgeValue)
            json.put("Url", url)
            // A null imageUrl removes the key under org.json's put semantics, so the output then
            // has no "ImageUrl".
            json.put("ImageUrl", imageUrl)
            // Tags are copied into a JSONArray in list order, and an empty list is written as an
            // empty array.
            val tagArray = JSONArray()
            for (tag in tags) {
                tagArray.put(tag)
            }
            json.put("Tags", tagArray)
        } catch (e: Exception) {
            // Any exception during building is only printed, and the partly filled object is still
            // returned.
            e.printStackTrace()
        }
        return json
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents() = 0
}
