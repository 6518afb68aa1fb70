/*
 * Extends BaseJsonRequest's body with the requested day, a count and, when there are any, feature
 * ids.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.library.utility.DateTime
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TodayListRequest(override val applicationId: String, override val applicationVersion: String, override val deviceId: String?,
                       private val requestDate: Date,
                       private val count: Int,
                       private val featureIds: List<String>? = null
) : BaseJsonRequest(applicationId, applicationVersion, deviceId) {

    override fun toJSONObject(): JSONObject {
        val jsonObject = super.toJSONObject()
        try {
            // The date is sent as year-month-day only, so the time of day is dropped, and
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            jsonObject.put("RequestDate", DateTime.convertDateToString(requestDate, SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)))
            // Count is stored as a JSON number, not a string.
            jsonObject.put("Count", this.count)
            // Feature ids are sent only when given, so the server filters by them.
            if (!featureIds.isNullOrEmpty()) {
                // An empty list is treated like null, so no FeatureIds key appears.
                jsonObject.put("FeatureIds", JSONArray(featureIds))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
