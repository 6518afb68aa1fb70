/*
 * Models a titled section of appointments with a display mode, a status and message texts. It is
 * parsed from a streaming JSON reader, serialized back to an org.json object, and Parcelable.
 * getObject returns a new instance and reads nested appointments through
 * SafeJsonParsing.getJsonObjectList. The mode travels under the "Switch" key, and both Mode and
 * Status are matched by id case-insensitively, falling back to UNKNOWN. The alerts field is not
 * read or written by the JSON methods. query lets a caller keep or drop a section by its title.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import androidx.compose.runtime.internal.StabilityInferred

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementation of an Appointment Section object
 */
@Parcelize
@StabilityInferred(parameters = 0)
class AppointmentsSection(
    var title: String = "",
    var appointments: List<Appointment>? = null,
    var mode: Mode = Mode.OFF,
    var messageDescription: String = "",
    var messageTitle: String = "",
    var additionalInformation: String = "",
    var status: Status = Status.UNKNOWN,
    var alerts: HealthFeedAlert? = null
) : JsonObject<AppointmentsSection>(), Parcelable {

    @Suppress("EnumEntryName")
    enum class Mode(val id: String) {
        UNKNOWN("UNKNOWN"),
        MAYO("MAYO"),
        EPIC("EPIC"),
        OFF("OFF");

        companion object {
            /**
             * For example, "epic" gives EPIC and "none" gives UNKNOWN. A missing "Switch" key
             * instead leaves the constructor default OFF, so OFF and UNKNOWN mean different
             * things.
             */
            fun tryParse(id: String): Mode {
                return values().find { it.id.equals(id, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }

    @Suppress("EnumEntryName")
    enum class Status(val id: String) {
        UNKNOWN("UNKNOWN"),
        ERROR("ERROR"),
        RESTRICTED("RESTRICTED"),
        NORMAL("NORMAL");

        companion object {
            /**
             * "restricted" gives RESTRICTED. Both an unmatched id and a missing "Status" key end
             * as UNKNOWN.
             */
            fun tryParse(id: String): Status = values().find { it.id.equals(id, ignoreCase = true) } ?: UNKNOWN
        }
    }

    override fun getObject(jsonReader: JsonReader): AppointmentsSection {
        val section = AppointmentsSection()
        // A JSON null yields empty strings, mode OFF, status UNKNOWN and null appointments and
        // alerts.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return section
        }

        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
            // Keys are case-sensitive, and unlisted keys are skipped so parsing continues at the
            // next name.
            when (name) {
                "Title" -> section.title = SafeJsonParsing.getString(jsonReader)
                "Switch" -> section.mode = Mode.tryParse(SafeJsonParsing.getString(jsonReader))
                "Appointments" -> section.appointments = SafeJsonParsing.getJsonObjectList<Appointment>(jsonReader)
                "MessageDescription" -> section.messageDescription = SafeJsonParsing.getString(jsonReader)
                "MessageTitle" -> section.messageTitle = SafeJsonParsing.getString(jsonReader)
                "AdditionalInformation" -> section.additionalInformation = SafeJsonParsing.getString(jsonReader)
                "Status" -> section.status = Status.tryParse(SafeJsonParsing.getString(jsonReader))
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()

        return section
    }

    /**
     * Does a case-insensitive substring test on the title only. A title of "Upcoming Visits" with
     * the query "visit" returns this, while "lab" returns null, which suits mapNotNull-style
     * filtering.
     */
    fun query(queryString: String): AppointmentsSection? {
        return if (title.contains(queryString, true)) this else null
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Title", title)
            // A null appointments list is written the same way as an empty list, as an empty
            // array.
            val appointmentsArray = JSONArray()
            appointments?.forEach {
                appointmentsArray.put(it.toJSONObject())
            }
            jsonObject.put("Appointments", appointmentsArray)
            // Written under "Switch" using the enum's id, mirroring the key getObject reads.
            jsonObject.put("Switch", mode.id)
            jsonObject.put("MessageDescription", messageDescription)
            jsonObject.put("MessageTitle", messageTitle)
            jsonObject.put("AdditionalInformation", additionalInformation)
            jsonObject.put("Status", status.id)
        } catch (ex: Exception) {
            // Exceptions are only printed, and the partly filled object is returned.
            ex.printStackTrace()
        }
        return jsonObject
    }
}
