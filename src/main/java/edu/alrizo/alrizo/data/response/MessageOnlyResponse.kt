/*
 * Parses replies where only an error or status message matters: one JSON object is scanned,
 * "Message" or "UnavailableReason" fills errorMessage, and all other values are skipped.
 * toJSONObject writes that message back under "Message" only.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

class MessageOnlyResponse : BaseJsonResponse<MessageOnlyResponse>() {

    override fun parse(jsonReader: JsonReader): MessageOnlyResponse {
        val response = MessageOnlyResponse()
        try {
            // For {"UnavailableReason":"offline"} the result has errorMessage "offline"; for {} or
            // a JSON null it stays null.
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name: String? = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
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
            // A null errorMessage yields {}, because put removes the key for a null value.
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
