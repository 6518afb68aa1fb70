/*
 * Requests an image series for a patient by adding the series key to the patient JSON built by
 * EmrRequest.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class ImageSeriesRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String? = null,
    sessionId: String? = null,
    patientId: String? = null,
    private val imageSeriesKey: String? = null
) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        
        try {
            // When imageSeriesKey is null, the ImageSeriesKey entry is left out.
            jsonObject.put("ImageSeriesKey", imageSeriesKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return jsonObject
    }
}
