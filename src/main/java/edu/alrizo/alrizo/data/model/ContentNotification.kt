/*
 * Holds one notification's id, title, message, timestamp and nested content, and converts it
 * between a streamed JSON object and an org.json object. getObject and toJSONObject use the same
 * keys and both format Datetime with DateTime.standardToSecondFormatter, so written output reads
 * back into the same fields. Being Parcelable, it can travel in Android bundles.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.DateTime

import java.util.Date

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

@Parcelize
data class ContentNotification(
    var id: Int? = null, var title: String? = null,
    var message: String? = null, var date: Date? = null,
    var content: NotificationContent? = null
) : JsonObject<ContentNotification>(), Parcelable {

    @Throws(Exception::class)
    override fun getObject(jsonReader: JsonReader): ContentNotification {
        val notification = ContentNotification()

        // When a JSON null stands where the object should be, nextNull consumes it so the reader
        // stays in step, and a notification with every field null is returned.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return notification
        }
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            // Unlisted keys, including the empty string used when a null sits in name position, go
            // to skipValue so the loop always advances.
            when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                "Id" -> notification.id = jsonReader.nextInt()
                "Title" -> notification.title = SafeJsonParsing.getString(jsonReader)
                "Message" -> notification.message = SafeJsonParsing.getString(jsonReader)
                "Datetime" -> notification.date =
                    SafeJsonParsing.getDate(jsonReader, DateTime.standardToSecondFormatter)
                "Content" -> notification.content = NotificationContent().getObject(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        return notification
    }

    override fun toJSONObject(): JSONObject {
        val notificationJson = JSONObject()
        try {
            notificationJson.put("Id", id)
            notificationJson.put("Title", title)
            notificationJson.put("Message", message)
            notificationJson.put(
                "Datetime",
                DateTime.convertDateToString(date, DateTime.standardToSecondFormatter)
            )
            // Android's JSONObject.put removes the key when given null, so null fields are left
            // out rather than written as JSON null.
            notificationJson.put("Content", if (content != null) content!!.toJSONObject() else null)
        } catch (e: Exception) {
            // Any exception is printed, and the partly filled object is still returned.
            e.printStackTrace()
        }

        return notificationJson
    }
}
