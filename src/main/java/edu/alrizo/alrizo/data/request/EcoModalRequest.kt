/*
 * Adds a category and condition pair to the base request's JSON, for a request that also carries a
 * url and method type.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.library.model.request.BaseRequest
import org.json.JSONObject

class EcoModalRequest(
    applicationId: String,
    url: String,
    methodType: String,
    val categoryId: String,
    val conditionId: String
) : BaseRequest(applicationId, url, methodType) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()

        try {
            jsonObject.put("CategoryId", categoryId)
            // conditionId is sent under the DocumentId key.
            jsonObject.put("DocumentId", conditionId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
