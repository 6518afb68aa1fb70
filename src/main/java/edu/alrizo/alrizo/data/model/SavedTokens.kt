/*
 * Holds an access token, refresh token and session id and converts them between JSON and the
 * object under the keys access_token, refresh_token and session_id. getObject reads into a fresh
 * instance, and toJSONObject writes the same three keys back.
 */
package edu.alrizo.alrizo.data.model

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

data class SavedTokens(
    var accessToken: String? = null,
    var refreshToken: String? = null,
    var sessionId: String? = null
): JsonObject<SavedTokens>() {

    /**
     * A top-level JSON null yields an instance with all three fields null, and unknown keys are
     * skipped so the reader stays aligned.
     */
    override fun getObject(jsonReader: JsonReader): SavedTokens {
        val savedTokens = SavedTokens()
        with(SafeJsonParsing) {
            with(jsonReader) {
                if (peek() != JsonToken.NULL) {
                    beginObject()
                    while (hasNext()) {
                        val nextName = if (peek() != JsonToken.NULL) nextName() else ""
                        when (nextName) {
                            "access_token" -> savedTokens.accessToken = getString(this)
                            "refresh_token" -> savedTokens.refreshToken = getString(this)
                            "session_id" -> savedTokens.sessionId = getString(this)
                            else -> skipValue()
                        }
                    }
                    endObject()
                } else {
                    nextNull()
                }
            }
        }
        return savedTokens
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // A null value drops its key, so an unset token is absent from the output rather than
            // written as null.
            jsonObject.put("access_token", accessToken)
            jsonObject.put("refresh_token", refreshToken)
            jsonObject.put("session_id", sessionId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
