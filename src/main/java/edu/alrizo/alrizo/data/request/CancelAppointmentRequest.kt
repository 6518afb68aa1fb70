/*
 * Adds the cancellation fields SystemId, AppointmentId and ReasonId to the object that
 * super.toJSONObject() returns.
 */
package edu.alrizo.alrizo.data.request

class CancelAppointmentRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    userId: String? = null,
    private val systemId: String? = null,
    private val appointmentId: String? = null,
    private val reasonId: String? = null,
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, userId) {

    override fun toJSONObject() =
        super.toJSONObject().apply {
            try {
                put("SystemId", systemId)
                put("AppointmentId", appointmentId)
                // Any of the three ids passed as null is dropped from the body rather than sent as
                // a null value.
                put("ReasonId", reasonId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
