/*
 * Parses a single-object body into one string value plus an optional error message, and writes
 * back only the value under "Value". Any exception while reading is caught and stored as
 * errorMessage on the returned instance.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

data class StringValueResponse(
        var value: String? = null
) : BaseJsonResponse<StringValueResponse>() {

    override fun parse(jsonReader: JsonReader): StringValueResponse {
        val response = StringValueResponse()

        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // Stays empty when no name can be read, which sends the entry to the skipValue
                    // branch.
                    var key = ""
                    if (jsonReader.peek() != JsonToken.NULL) {
                        key = jsonReader.nextName()
                    }
                    when (key) {
                        "Value" -> response.value = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                // A null body is consumed and the response is returned with value still null.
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
            returnObject.put("Value", value)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return returnObject
    }
}
