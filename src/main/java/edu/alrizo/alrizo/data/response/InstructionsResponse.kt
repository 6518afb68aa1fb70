/*
 * Reads a reply carrying an instructions text and an optional error message into a new
 * InstructionsResponse, and writes both back out.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

class InstructionsResponse(
    var instructions: String? = null
)  : BaseJsonResponse<InstructionsResponse>() {

    override fun parse(jsonReader: JsonReader): InstructionsResponse {
        val response = InstructionsResponse()
        try {
            // Only a top-level JSON null is handled as a non-object. An array or a string here
            // makes beginObject throw, and the catch records that text in errorMessage.
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name: String? = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "instructions" -> response.instructions = SafeJsonParsing.getString(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }
        return response
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // With both fields null the output is an empty object, since put removes the key for a
            // null value.
            jsonObject.put("instructions", instructions)
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
