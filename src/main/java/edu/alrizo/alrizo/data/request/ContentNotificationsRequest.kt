/*
 * Builds a body with the base app and device fields plus a RequestDate, which DateTime formats
 * with its standardToDayFormatter. No session id is passed, so the parent's null default applies
 * and SessionId is left out of the JSON.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.library.utility.DateTime
import java.util.Date
import org.json.JSONObject

data class ContentNotificationsRequest(
    override val applicationId: String,
    override val applicationVersion: String,
    override val deviceId: String?,
    val requestDate: Date
) : BaseJsonRequest(
    applicationId = applicationId,
    applicationVersion = applicationVersion,
    deviceId = deviceId
) {

    override fun toJSONObject(): JSONObject {
        return super.toJSONObject().apply {
            try {
                // If formatting throws, the exception is printed and the body is returned without
                // RequestDate.
                put("RequestDate", DateTime.convertDateToString(requestDate, DateTime.standardToDayFormatter))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
