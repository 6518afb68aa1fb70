/*
 * Starts every request body as a new JSONObject holding the app and device fields and a fixed
 * DeviceType of Android. Each subclass calls super.toJSONObject() and adds its own keys to the
 * object it gets back.
 */
package edu.alrizo.alrizo.data.request

import mayo.mobile.cyclone.converter.json.JsonRequest
import org.json.JSONObject

@Suppress("Detekt.UnnecessaryAbstractClass")
abstract class BaseJsonRequest(
    open val applicationId: String,
    open val applicationVersion: String,
    open val deviceId: String? = null,
    open val sessionId: String? = null,
) : JsonRequest() {

    override fun toJSONObject() =
        JSONObject().apply {
            // Exceptions are printed, not thrown, so the caller still gets the object with
            // whatever keys were put before the failure.
            try {
                put("ApplicationId", applicationId)
                put("ApplicationVersion", applicationVersion)
                put("DeviceId", deviceId)
                put("DeviceType", "Android")
                put("SessionId", sessionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
