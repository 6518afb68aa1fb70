/*
 * Parses the result of switching a wait-list entry, taking an id and a success flag from one JSON
 * object, and writes both back under the same keys. Unknown keys are skipped and read errors
 * become errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

data class ToggleWaitListResponse(
    var waitListId: String? = null,
    var success: Boolean? = null
) : BaseJsonResponse<ToggleWaitListResponse>() {

    override fun parse(jsonReader: JsonReader): ToggleWaitListResponse {
        val response = ToggleWaitListResponse()

        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    var key = ""
                    if (jsonReader.peek() != JsonToken.NULL) {
                        key = jsonReader.nextName()
                    }
                    when (key) {
                        "WaitListId" -> response.waitListId = SafeJsonParsing.getString(jsonReader)
                        "Success" -> response.success = SafeJsonParsing.getBoolean(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                // A null body is consumed and both fields stay null.
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }

        return response
    }

    override fun toJSONObject(): JSONObject {
        val returnObject = JSONObject()

        try {
            // With org.json, putting a null value removes the key, so a null waitListId or success
            // is left out of the output; for example both null gives {}.
            returnObject.put("WaitListId", waitListId)
            returnObject.put("Success", success)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return returnObject
    }
}
