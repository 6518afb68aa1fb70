/*
 * Adds SystemId and AppointmentId to the JSON object returned by the parent request's
 * toJSONObject(), and returns that same object.
 */
package edu.alrizo.alrizo.data.request

class AppointmentRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    userId: String? = null,
    private val systemId: String? = null,
    private val appointmentId: String? = null,
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, userId) {

    override fun toJSONObject() =
        super.toJSONObject().apply {
            try {
                // A null id is left out of the body, since org.json's put removes the key when
                // given null.
                put("SystemId", systemId)
                put("AppointmentId", appointmentId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
