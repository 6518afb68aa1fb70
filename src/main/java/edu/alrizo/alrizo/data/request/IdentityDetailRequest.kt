/*
 * Builds an identity-detail body that holds a refresh token, passes no session id to the base, and
 * always sets the device type to Android.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class IdentityDetailRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String?,
    private val refreshToken: String?
) : BaseJsonRequest(applicationId, applicationVersion, deviceId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            jsonObject.put("DeviceType", "Android")
            // A null token leaves the key out.
            jsonObject.put("RefreshToken", refreshToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
