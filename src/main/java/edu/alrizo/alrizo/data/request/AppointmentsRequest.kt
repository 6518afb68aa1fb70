/*
 * Adds LoadKey to the JSON object built by the parent request and returns that same object.
 */
package edu.alrizo.alrizo.data.request

class AppointmentsRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String?,
    sessionId: String?,
    userId: String? = null,
    private val loadKey: String? = null,
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, userId) {

    override fun toJSONObject() =
        super.toJSONObject().apply {
            try {
                // With the default null loadKey, org.json drops the key, so the body carries no
                // LoadKey entry.
                put("LoadKey", loadKey)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
