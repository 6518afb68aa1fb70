/*
 * Requests one image for a patient: EmrRequest supplies the base and patient fields, and this
 * class adds file path, offset, audit info and location.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class ImageRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    patientId: String? = null,
    private val filePath: String? = null,
    private val offset: String? = null,
    private val auditInfo: String? = null,
    private val location: String? = null
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            // Each null value here drops its key rather than sending null.
            jsonObject.put("FilePath", filePath)
            jsonObject.put("Offset", offset)
            jsonObject.put("AuditInfo", auditInfo)
            jsonObject.put("Location", location)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
