/*
 * Takes the JSON body that EmrRequest builds and adds the favorites list to it as a Favorites
 * array.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONArray
import org.json.JSONObject

class PatientSaveFavoriteRequest(applicationId: String, applicationVersion: String, deviceId: String? = null, sessionId: String? = null, patientId: String? = null,
        private val favorites: List<String>? = null) : EmrRequest(applicationId, applicationVersion, deviceId, sessionId, patientId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        try {
            // If this put throws, the error is printed and the parent's body is still returned,
            // without Favorites.
            jsonObject.put("Favorites", JSONArray(this.favorites))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
