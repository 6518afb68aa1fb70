/*
 * Holds the reasons offered for cancelling an appointment, plus a header text. parse walks one
 * JSON object field by field, taking Description and Reasons and skipping all other fields.
 * toJSONObject writes those two keys back, plus Message from errorMessage. Exceptions are caught,
 * so callers get a partly filled object rather than an error; parse also stores the message in
 * errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.AppointmentCancelReason
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

data class AppointmentCancelReasonsResponse(
    var header: String? = null,
    var cancelReasons: List<AppointmentCancelReason>? = null
) : BaseJsonResponse<AppointmentCancelReasonsResponse>() {
    override fun parse(jsonReader: JsonReader): AppointmentCancelReasonsResponse {
        return AppointmentCancelReasonsResponse().apply {
            try {
                // A JSON null where the object should be is consumed, giving an instance with both
                // fields null.
                if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        // A null token in name position becomes an empty name, which falls through
                        // to the skip branch.
                        val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                        when (name) {
                            "Description" -> header = SafeJsonParsing.getString(jsonReader)
                            "Reasons" -> cancelReasons =
                                SafeJsonParsing.getJsonObjectList<AppointmentCancelReason>(jsonReader)
                            else -> jsonReader.skipValue()
                        }
                    }
                    // Consuming the closing brace leaves the reader just past this object for the
                    // caller.
                    jsonReader.endObject()
                } else {
                    jsonReader.skipValue()
                }
            } catch (e: Exception) {
                errorMessage = e.message
                e.printStackTrace()
            }
        }
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so a null header or
            // errorMessage is absent from the output.
            jsonObject.put("Description", header)
            cancelReasons?.let { data ->
                jsonObject.put("Reasons", JSONArray().apply {
                    data.forEach { put(it.toJSONObject()) }
                })
            }
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
