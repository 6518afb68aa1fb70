/*
 * Converts a phone number entry between a streamed JSON object and org.json, and passes it through
 * Parcelable. getObject fills a fresh default instance from the "Name", "FormattedNumber" and
 * "Type" keys and skips any other key. toJSONObject writes the same three keys back, storing Type
 * as its id string so Type.getFromId can read it again.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

@Parcelize
data class AppointmentNumber(
    var name: String = "",
    var formattedNumber: String = "",
    var type: Type = Type.UNKNOWN
) : JsonObject<AppointmentNumber>(), Parcelable {

    @Throws(Exception::class)
    override fun getObject(jsonReader: JsonReader): AppointmentNumber {
        val appointmentNumber = AppointmentNumber()
        // A JSON null is consumed and yields a default instance with empty strings and type
        // UNKNOWN, which keeps the reader in step.
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Name" -> appointmentNumber.name = SafeJsonParsing.getString(jsonReader)
                    "FormattedNumber" -> appointmentNumber.formattedNumber = SafeJsonParsing.getString(jsonReader)
                    "Type" -> appointmentNumber.type = Type.getFromId(SafeJsonParsing.getString(jsonReader))
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return appointmentNumber
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Name", name)
            jsonObject.put("FormattedNumber", formattedNumber)
            // Writes the id, such as "General", not the enum name GENERAL.
            jsonObject.put("Type", type.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    enum class Type(val id: String) {
        SCHEDULING("Scheduling"),
        GENERAL("General"),
        UNKNOWN("Unknown");

        companion object {
            internal fun getFromId(id: String) : Type {
                // Matching is exact and case-sensitive, so "scheduling" or any unlisted id gives
                // UNKNOWN.
                return values().find { it.id == id } ?: UNKNOWN
            }
        }
    }
}
