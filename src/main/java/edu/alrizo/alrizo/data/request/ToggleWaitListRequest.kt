/*
 * Builds the JSON body for a wait-list toggle by adding wait list, patient and appointment
 * identifiers to the base request fields.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class ToggleWaitListRequest(
        val waitListId: String?,
        val patientId: String?,
        val appointmentId: String?,
        sessionId: String?,
        applicationId: String,
        deviceId: String?,
        applicationVersion: String)
    : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject: JSONObject = super.toJSONObject()
        try {
            // A null identifier removes its key rather than writing JSON null, and a failing put
            // skips the keys after it.
            jsonObject.put("WaitListId", waitListId)
            jsonObject.put("PatientId", patientId)
            jsonObject.put("AppointmentId", appointmentId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
