/*
 * Sends one boolean preference for a user on top of the base fields; as a data class it gets
 * equality and copy from its constructor values.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

data class UpdatePreferenceRequest(
        override val applicationId: String,
        override val applicationVersion: String,
        override val deviceId: String?,
        override val sessionId: String?,
        val userId: String? = null,
        val prefValue: Boolean? = false)
    : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject: JSONObject = super.toJSONObject()
        try {
            // prefValue defaults to false, but an explicit null drops the key.
            jsonObject.put("PrefValue", prefValue)
            jsonObject.put("UserId", userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
