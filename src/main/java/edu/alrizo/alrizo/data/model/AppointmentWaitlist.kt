/*
 * Models one appointment waitlist entry that reads itself from a streaming JSON reader, writes
 * itself back to an org.json object, and is Parcelable so it can pass between Android components.
 * getObject builds and returns a new instance instead of filling the receiver, so callers must use
 * its return value. The status is carried in JSON as a string id and mapped through WaitListStatus
 * in both directions. phoneNumber and description are not touched by either JSON method.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.library.utility.DateTime

import java.util.Date

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

@Parcelize
@StabilityInferred(parameters = 0)
class AppointmentWaitlist(var id: String? = null,
                          var status: WaitListStatus = WaitListStatus.NONE,
                          var canTurnOn: Boolean? = null,
                          var onUntilDate: Date? = null,
                          var startDate: Date? = null,
                          var phoneNumber: AppointmentNumber? = null,
                          var description: String? = null) : JsonObject<AppointmentWaitlist>(), Parcelable {

    @Suppress("EnumEntryName")
    enum class WaitListStatus(val id: String?) {
        PENDING("Pending"),
        DELETED("Deleted"),
        NONE(null);

        companion object {
            /**
             * Matching is exact and case-sensitive: "Pending" gives PENDING, while "pending" or
             * any unlisted id gives NONE. A null id matches NONE's own null id.
             */
            internal fun getFromId(id: String?): WaitListStatus = values().find { it.id == id } ?: NONE
        }
    }

    override fun getObject(jsonReader: JsonReader): AppointmentWaitlist {
        val waitlist = AppointmentWaitlist()
        // A JSON null is consumed so the reader stays positioned, and a default instance with
        // status NONE and all other fields null is returned.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return waitlist
        }

        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
            // Keys are matched case-sensitively. Any other key has its value skipped, so the
            // reader stays aligned on the next name.
            when (name) {
                "Status" -> waitlist.status = WaitListStatus.getFromId(SafeJsonParsing.getString(jsonReader))
                "StartDate" -> waitlist.startDate = SafeJsonParsing.getDate(jsonReader, DateTime.standardToSecondFormatter)
                "Id" -> waitlist.id = SafeJsonParsing.getString(jsonReader)
                "OnUntilDate" -> waitlist.onUntilDate = SafeJsonParsing.getDate(jsonReader, DateTime.standardToSecondFormatter)
                "CanTurnOn" -> waitlist.canTurnOn = SafeJsonParsing.getBoolean(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        jsonReader.endObject()
        return waitlist
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // Status is put as its id, matching what getObject reads.
            jsonObject.put("Status", status.id)
            jsonObject.put("Id", id)
            jsonObject.put("CanTurnOn", canTurnOn)
            jsonObject.put("OnUntilDate", onUntilDate)
            jsonObject.put("StartDate", startDate)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return jsonObject
    }
}
