/*
 * Adds a LoadKey to the JSON body that EmrRequest builds. A null load key leaves the key out, and
 * a failed put returns the parent's body unchanged.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

class RadiologyResultsRequest(applicationId: String, applicationVersion: String, deviceId: String?, sessionId: String?, patientId: String? = null,
        private val loadKey: String? = null) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        try {
            jsonObject.put("LoadKey", this.loadKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
