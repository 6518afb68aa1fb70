/*
 * Follows the same flow as the single-string response, but the entry's value is read as a list of
 * strings, so the typed value is List<String>. parse builds a new instance rather than filling the
 * receiver, and toJSONObject emits the fields under "Key", "Value", "ErrorId" and "Message".
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

class GetValueStringsResponse : GetValueResponse<List<String>>() {

    override fun parse(jsonReader: JsonReader): GetValueStringsResponse {
        val response = GetValueStringsResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name: String? = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "ErrorId" -> response.errorId = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        else -> {
                            response.key = name
                            response.value = SafeJsonParsing.getStringList(jsonReader)
                        }
                    }
                }
                // endObject consumes the closing brace, so the caller's reader sits just past this
                // object.
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            // On any exception, the partly filled response is returned with errorMessage set to
            // the exception text. The reader is left wherever it stopped, possibly inside the
            // object.
            response.errorMessage = e.message
            e.printStackTrace()
        }
        return response
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Key", key)
            jsonObject.put("Value", value)
            jsonObject.put("ErrorId", errorId)
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
