/*
 * Builds the JSON body for a device-language update by adding language, user and
 * unauthenticated-preference values to the base request's object.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

data class DeviceLanguageRequest(
    override val applicationId: String,
    override val applicationVersion: String,
    override val deviceId: String?,
    override val sessionId: String?,
    val userId: String? = null,
    val deviceLanguage: String? = null,
    val unauthedPrefDateTime: String? = null,
    val unauthedPrefValue: Boolean? = null
) : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            // In org.json, putting null removes the key, so a missing language or user id is left
            // out, which is what the let calls below do explicitly.
            jsonObject.put("DeviceLanguage", deviceLanguage)
            jsonObject.put("UserId", userId)
            unauthedPrefDateTime?.let { jsonObject.put("UnauthedPrefDateTime", it) }
            unauthedPrefValue?.let { jsonObject.put("UnauthedPrefValue", it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
