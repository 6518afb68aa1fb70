/*
 * Builds a logout body that adds the refresh token to the base request, which receives the device
 * and session ids.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class LogoutRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String?,
    sessionId: String?,
    private val refreshToken: String?
) : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            // A null token leaves the key out.
            jsonObject.put("RefreshToken", refreshToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
