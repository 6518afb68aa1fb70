/*
 * Parses an identity reply in one streaming pass over a JSON object into a new IdentityResponse.
 * The "Identity" value goes to Identity's own getObject, and unknown names are skipped.
 * toJSONObject writes identity, errorId and errorMessage back as nested JSON.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.Identity
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

/**
 * As a data class, its equals, hashCode and toString cover only identity, errorId and messageType;
 * errorMessage comes from the base class and is ignored by them.
 */
data class IdentityResponse(
    var identity: Identity? = null,
    var errorId: String? = null,
    var messageType: String? = null
) : BaseJsonResponse<IdentityResponse>() {

    override fun parse(jsonReader: JsonReader): IdentityResponse {
        val response = IdentityResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name: String? = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    // "Message" and "UnavailableReason" both write errorMessage, so when both
                    // appear the later one wins.
                    when (name) {
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "Identity" -> response.identity = Identity().getObject(jsonReader)
                        "ErrorId" -> response.errorId = SafeJsonParsing.getString(jsonReader)
                        "MessageType" -> response.messageType = SafeJsonParsing.getString(jsonReader)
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
            jsonObject.put("Identity", identity?.toJSONObject())
            jsonObject.put("ErrorId", errorId)
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
