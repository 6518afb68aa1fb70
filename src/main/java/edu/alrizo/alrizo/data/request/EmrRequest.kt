/*
 * Abstract base for patient requests: subclasses call super to get the base fields plus PatientId
 * and DataType, then add their own.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

abstract class EmrRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    private val patientId: String? = null,
    private val dataType: String? = null
) : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            jsonObject.put("PatientId", patientId)
            // The subclasses here never pass dataType, so it stays null and org.json leaves the
            // key out.
            jsonObject.put("DataType", dataType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
