/*
 * Reads a get-value reply in which the payload sits under a name that varies, and collects it as a
 * list of KeyValueStringString pairs along with the error fields. parse treats ErrorId,
 * UnavailableReason and Message as error details and every other name as the key. toJSONObject
 * writes the result under the fixed names Key, Value, ErrorId and Message.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.data.model.KeyValueStringString
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class GetValueKeyValueListResponse : GetValueResponse<List<KeyValueStringString>>() {

    override fun parse(jsonReader: JsonReader): GetValueKeyValueListResponse {
        val result = GetValueKeyValueListResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    // Message and UnavailableReason share errorMessage, so the one that comes
                    // later in the document wins.
                    when (name) {
                        "ErrorId" -> { result.errorId = SafeJsonParsing.getString(jsonReader) }
                        "UnavailableReason" -> { result.errorMessage = SafeJsonParsing.getString(jsonReader) }
                        "Message" -> { result.errorMessage = SafeJsonParsing.getString(jsonReader) }
                        else -> {
                            // Every unrecognised name is taken as the key, and its value is read
                            // as a list; if several such names appear, only the last name and its
                            // list are kept.
                            result.key = name
                            result.value = SafeJsonParsing.getJsonObjectList<KeyValueStringString>(jsonReader)
                        }
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            result.errorMessage = e.message
            e.printStackTrace()
        }
        return result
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
