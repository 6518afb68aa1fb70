/*
 * Reads a JSON object into a new ContentNotificationsResponse holding a date and a list of
 * ContentNotification items, and writes those two fields back out as a JSONObject. parse streams
 * from a JsonReader and records server messages, or the message of any thrown exception, in
 * errorMessage. toJSONObject uses the same DateTime formatter that parse uses, so a date it writes
 * is in the form parse expects.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.model.ContentNotification
import java.util.Date
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class ContentNotificationsResponse(var date: Date? = null, var notifications: List<ContentNotification>? = null) : BaseJsonResponse<ContentNotificationsResponse>() {

    override fun parse(jsonReader: JsonReader): ContentNotificationsResponse {
        // A new instance is filled and returned, so parse never changes the receiver's own fields.
        val result = ContentNotificationsResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // A name is read only when the next token is not NULL; otherwise the empty
                    // name falls to the else branch and its value is skipped.
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    // Message and UnavailableReason both write errorMessage, so if both appear,
                    // the one read later wins; unknown names are skipped to keep the reader in
                    // step.
                    when (name) {
                        "Message" -> { result.errorMessage = SafeJsonParsing.getString(jsonReader) }
                        "UnavailableReason" -> { result.errorMessage = SafeJsonParsing.getString(jsonReader) }
                        "Date" -> { result.date = DateTime.convertStringToDate(SafeJsonParsing.getString(jsonReader), DateTime.standardToDayFormatter) }
                        "Notifications" -> { result.notifications = SafeJsonParsing.getJsonObjectList<ContentNotification>(jsonReader) }
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                // A JSON null in place of the object is consumed, and the result keeps its default
                // null fields.
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            // Fields read before the failure stay set, so callers should check errorMessage before
            // relying on date or notifications.
            result.errorMessage = e.message
            e.printStackTrace()
        }
        return result
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Date", DateTime.convertDateToString(date, DateTime.standardToDayFormatter))
            // Notifications is left out entirely when the list is null, while an empty list gives
            // an empty array.
            if (notifications != null) {
                val jsonArray = JSONArray()
                for (i in notifications!!.indices) {
                    jsonArray.put(notifications!![i].toJSONObject())
                }
                jsonObject.put("Notifications", jsonArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
