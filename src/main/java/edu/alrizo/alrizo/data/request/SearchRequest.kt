/*
 * Adds the non-null query text under Query to BaseJsonRequest's body. Because this is a data
 * class, requests with equal identifiers and an equal query compare equal.
 */
package edu.alrizo.alrizo.data.request

import org.json.JSONObject

data class SearchRequest(override val applicationId: String, override val applicationVersion: String, override val deviceId: String?,
                         val query: String
) : BaseJsonRequest(applicationId, applicationVersion, deviceId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        try {
            jsonObject.put("Query", this.query)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
