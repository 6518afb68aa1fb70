/*
 * Adds DocumentId and, when given, CategoryId to the base JSON body built by BaseJsonRequest.
 */
package edu.alrizo.alrizo.data.request

class ContentRequest(
    applicationId: String,
    applicationVersion: String,
    deviceId: String?,
    sessionId: String?,
    private val documentId: String?,
    private val categoryId: String? = null,
) : BaseJsonRequest(applicationId, applicationVersion, deviceId, sessionId) {

    override fun toJSONObject() =
        super.toJSONObject().apply {
            try {
                // documentId has no default and must be passed, but it may be null, in which case
                // the key is omitted.
                put("DocumentId", documentId)
                put("CategoryId", categoryId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
