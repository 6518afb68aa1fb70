/*
 * Builds a request whose kind comes from RequestType and whose "Settings" array holds each
 * preference's own JSON, in list order.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.alrizo.data.model.Preference
import org.json.JSONArray
import org.json.JSONObject

class UpdatePreferencesRequest(
        applicationId: String,
        applicationVersion: String,
        deviceId: String? = null,
        sessionId: String? = null,
        private val requestId: String? = null,
        private val requestType: RequestType,
        private val preferences: List<Preference>)
    : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    /**
     * Only id is written to the JSON, never the constant name, so changing an id changes the
     * request type the server receives.
     */
    enum class RequestType (val id: String){
        UPDATE_PREFERENCES("UPDATEPREFERENCES"),
        PROXY_REQUEST("RequestProxyAccess"),
        CHANGE_USER_NAME("CHANGEUSERNAME"),
        CHANGE_PASSWORD("CHANGEPASSWORD")
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject: JSONObject = super.toJSONObject()
        try {
            jsonObject.put("RequestType", requestType.id)
            jsonObject.put("RequestId", requestId)

            // An empty list still yields an empty "Settings" array; if any preference fails to
            // serialize, the catch leaves "Settings" out altogether.
            val preferencesArray = JSONArray()
            preferences.forEach {
                preferencesArray.put(it.toJSONObject())
            }
            jsonObject.put("Settings", preferencesArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
