/*
 * Reads one JSON object into a fresh GetValueStringResponse: the three error names fill errorId or
 * errorMessage, and any other name becomes key with its value read as a string. toJSONObject
 * writes the same data back under fixed names.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

class GetValueStringResponse : GetValueResponse<String>() {

    override fun parse(jsonReader: JsonReader): GetValueStringResponse {
        val response = GetValueStringResponse()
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
                            // Each unmatched name overwrites key and value, so {"Theme":"dark"}
                            // gives key "Theme" and value "dark"; with two such names only the
                            // last one survives.
                            response.key = name
                            response.value = SafeJsonParsing.getString(jsonReader)
                        }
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
            // org.json's put with a null value removes the mapping, so any field that is still
            // null is left out of the output.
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
