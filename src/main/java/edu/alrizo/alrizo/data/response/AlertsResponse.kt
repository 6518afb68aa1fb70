/*
 * Wraps a list of alerts. parse reads them from the reader's current position into a fresh
 * instance, and toJSONObject writes them back out under an alerts key. Exceptions are caught, so
 * callers get a partly filled object rather than an error; parse also records the message in
 * errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import edu.alrizo.alrizo.data.model.Alert
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

data class AlertsResponse(
    var alerts: List<Alert>? = null
) : BaseJsonResponse<AlertsResponse>() {
    override fun parse(jsonReader: JsonReader): AlertsResponse = AlertsResponse().apply {
        try {
            // Lenient mode relaxes the reader's syntax checks before the list is read.
            jsonReader.isLenient = true

            alerts = SafeJsonParsing.getJsonObjectList<Alert>(jsonReader)
        } catch (e: Exception) {
            errorMessage = e.message
            e.printStackTrace()
        }
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            alerts?.let { data ->
                val array = JSONArray().apply {
                    data.forEach { put(it.toJSONObject()) }
                }
                // The array is stored under the alerts name in the result
                val result: JSONObject = jsonObject.put("alerts", array)
                // JSONObject.put returns the same object, so result is jsonObject itself; a null
                // alerts list skips this block and yields an empty object.
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
