/*
 * Holds a patient profile and converts it to and from JSON. getObject streams the keys from a
 * JsonReader into a new Patient, and toJSONObject writes the same keys back into an org.json
 * JSONObject. Address, ContactInformation and Name each read and write their own JSON, and each
 * date field uses one DateTime formatter for both directions. Neither JSON method reads or writes
 * initials, photoVersion or disabledFeatures. Parcelize makes the whole object Parcelable.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.DateTime

import java.util.Date

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class Patient constructor(
    var sites: List<String>? = null,
    var address: Address? = null,
    var age: String? = null,
    var roleExpirationDate: Date? = null,
    var dateOfBirth: Date? = null,
    var contactInformation: ContactInformation? = null,
    var formattedId: String? = null,
    var gender: String? = null,
    var id: String? = null,
    var name: Name? = null,
    var photoId: String? = null,
    var type: String? = null,
    var isEchPatient: Boolean = false,
    var isProxy: Boolean = false,
    var proxyRole: String? = null,
    var isRegistered: Boolean = false,
    var epicInternalPatientId: String? = null,
    var relationshipId: String? = null,
    var ethnicity: String? = null,
    var language: String? = null,
    var initials: String? = null,
    var photoVersion: Int = 0,
    var disabledFeatures: List<String>? = null
) : Parcelable, JsonObject<Patient>() {
    /**
     * Returns true only when the list exists and holds that exact string. A null list means no
     * feature is disabled, so any feature passes as enabled.
     */
    fun isDisabledFeature(feature: String): Boolean {
        return disabledFeatures?.contains(feature) ?: false
    }

    /**
     * Starts from every default through this() and then sets only id and name. For example,
     * Patient("7", name) has null sites, false flags and photoVersion 0.
     */
    constructor(
        id: String,
        name: Name
    ) : this() {
        this.id = id
        this.name = name
    }

    /**
     * Builds and returns a new Patient and never reads the receiver's own fields. A JSON null
     * yields an all-default Patient, and the null token is still consumed so the reader stays at
     * the next value.
     */
    override fun getObject(jsonReader: JsonReader): Patient {
        val patient = Patient()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val nextName =
                    if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                // Keys match case-sensitively. An unknown key is skipped with skipValue, so its
                // nested value cannot leave the loop out of place. A duplicate key overwrites the
                // earlier value. The three flags use JsonReader.nextBoolean, which throws when the
                // token there is not a boolean, such as a JSON null.
                when (nextName) {
                    "Sites" -> patient.sites = SafeJsonParsing.getStringList(jsonReader)
                    "Address" -> patient.address = Address().getObject(jsonReader)
                    "Age" -> patient.age = SafeJsonParsing.getString(jsonReader)
                    "RoleExpirationDate" -> patient.roleExpirationDate = SafeJsonParsing.getDate(
                        jsonReader, DateTime.accessEndsParsingFormatter
                    )
                    "DateOfBirth" -> patient.dateOfBirth = SafeJsonParsing.getDate(
                        jsonReader, DateTime.dobParsingFormatter
                    )
                    "Contact" -> patient.contactInformation = ContactInformation().getObject(
                        jsonReader
                    )
                    "FormattedId" -> patient.formattedId = SafeJsonParsing.getString(jsonReader)
                    "Gender" -> patient.gender = SafeJsonParsing.getString(jsonReader)
                    "Id" -> patient.id = SafeJsonParsing.getString(jsonReader)
                    "Name" -> patient.name = Name().getObject(jsonReader)
                    "PhotoId" -> patient.photoId = SafeJsonParsing.getString(jsonReader)
                    "Type" -> patient.type = SafeJsonParsing.getString(jsonReader)
                    "IsEchPatient" -> patient.isEchPatient = jsonReader.nextBoolean()
                    "IsProxy" -> patient.isProxy = jsonReader.nextBoolean()
                    "Role" -> patient.proxyRole = SafeJsonParsing.getString(jsonReader)
                    "IsRegistered" -> patient.isRegistered = jsonReader.nextBoolean()
                    "EpicInternalPatientId" -> patient.epicInternalPatientId =
                        SafeJsonParsing.getString(jsonReader)
                    "RelationshipId" -> patient.relationshipId = SafeJsonParsing.getString(
                        jsonReader
                    )
                    "Ethnicity" -> patient.ethnicity = SafeJsonParsing.getString(jsonReader)
                    "Language" -> patient.language = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // Runs only after hasNext returns false, closing the object opened by beginObject.
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return patient
    }

    /**
     * Every scalar key is put even when its field is null. org.json's put with a null value
     * removes the key, so for example a null age leaves no "Age" entry in the output.
     */
    override fun toJSONObject(): JSONObject {
        val patientJSONObject = JSONObject()
        try {
            // Sites is written only when the list is non-null. An empty list still produces
            // "Sites": [].
            if (sites != null) {
                val sitesJSONArray = JSONArray()
                for (site in sites!!) {
                    sitesJSONArray.put(site)
                }
                patientJSONObject.put("Sites", sitesJSONArray)
            }
            patientJSONObject.put("Address", if (address == null) null else address!!.toJSONObject())
            patientJSONObject.put("Age", age)
            // Uses the same formatter that getObject parses RoleExpirationDate with, so the string
            // written here is in the format that parsing expects.
            patientJSONObject.put(
                "RoleExpirationDate", DateTime.convertDateToString(
                    roleExpirationDate,
                    DateTime.accessEndsParsingFormatter
                )
            )
            patientJSONObject.put(
                "DateOfBirth",
                DateTime.convertDateToString(
                    dateOfBirth,
                    DateTime.dobParsingFormatter
                )
            )
            patientJSONObject.put(
                "Contact", if (contactInformation == null) null
                else contactInformation!!.toJSONObject()
            )
            patientJSONObject.put("FormattedId", formattedId)
            patientJSONObject.put("Gender", gender)
            patientJSONObject.put("Id", id)
            // Name is put through toJSONObject, like Address
            // and Contact.
            patientJSONObject.put("Name", name?.toJSONObject())
            patientJSONObject.put("PhotoId", photoId)
            patientJSONObject.put("Type", type)
            // Booleans are always written, as true or false, because they cannot be null.
            patientJSONObject.put("IsEchPatient", isEchPatient)
            patientJSONObject.put("IsProxy", isProxy)
            patientJSONObject.put("Role", proxyRole)
            patientJSONObject.put("IsRegistered", isRegistered)
            patientJSONObject.put("EpicInternalPatientId", epicInternalPatientId)
            patientJSONObject.put("RelationshipId", relationshipId)
            patientJSONObject.put("Ethnicity", ethnicity)
            patientJSONObject.put("Language", language)
        } catch (e: Exception) {
            // Any exception is only printed. The object is returned with whatever keys were put
            // before the failing call.
            e.printStackTrace()
        }
        return patientJSONObject
    }

    /**
     * Compile-time string constants whose values equal their own names.
     */
    companion object {
        const val APPTS_ACTION_ZONE = "APPTS_ACTION_ZONE"
        const val APPTS_PAG_BOTTOM_BAR = "APPTS_PAG_BOTTOM_BAR"
        const val APPTS_VIEW_DETAIL = "APPTS_VIEW_DETAIL"
        const val APPTS_VIEW_DETAILS_BEGIN_PRECHECKIN = "APPTS_VIEW_DETAILS_BEGIN_PRECHECKIN"
        const val APPTS_VIEW_DETAILS_FINISH_PRECHECKIN = "APPTS_VIEW_DETAILS_FINISH_PRECHECKIN"
        const val APPTS_VIEW_DETAILS_IM_HERE = "APPTS_VIEW_DETAILS_IM_HERE"
        const val APPTS_VIEW_DETAILS_JOIN_VIDEO = "APPTS_VIEW_DETAILS_JOIN_VIDEO"
        const val APPTS_VIEW_DETAILS_TEST_DEVICE = "APPTS_VIEW_DETAILS_TEST_DEVICE"
        const val APPTS_APPT_ENABLE_REMINDERS = "APPTS_APPT_ENABLE_REMINDERS"
        const val APPT_CARD_PAG_BOTTOM_BAR = "APPT_CARD_PAG_BOTTOM_BAR"
        const val APPT_CARD_PRECHECKIN = "APPT_CARD_PRECHECKIN"
        const val APPT_CARD_PAG_BUTTON = "APPT_CARD_PAG_BUTTON";
    }
}
