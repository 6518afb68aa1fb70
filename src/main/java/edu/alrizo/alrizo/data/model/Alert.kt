/*
 * Converts an app alert between streamed JSON, an org.json object and a Parcelable. getObject
 * reads one JSON object field by field into a fresh Alert, and toJSONObject writes the same keys
 * back, so the two round-trip. Priority is kept as an enum, while type stays a raw string that
 * Type.tryParse can map.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

@Parcelize
data class Alert(
    var id: String? = null,
    var applicationVersion: String = "",
    var image: String = "",
    var title: String = "",
    var body: String = "",
    var priority: Priority = Priority.UNKNOWN,
    var isActive: String = "",
    var type: String = ""
) : JsonObject<Alert>(), Parcelable {

    /**
     * tryParse returns the constant whose code matches, else UNKNOWN; for example 1 gives ALERT
     * and 7 gives UNKNOWN.
     */
    enum class Priority(val value: Int) {
        UNKNOWN(-1), INFO(0), ALERT(1);

        companion object {
            fun tryParse(value: Int) = values().find { it.value == value } ?: UNKNOWN
        }
    }

    enum class Type(val id: String?) {
        UNKNOWN(null), APP("APP"), PATIENT("PATIENT");

        companion object {
            /**
             * Matching ignores case, so "patient" gives PATIENT; UNKNOWN's null id never equals a
             * non-null input, so it is reached only through the fallback.
             */
            fun tryParse(id: String) = values().find { it.id.equals(id, true) } ?: UNKNOWN
        }
    }

    override fun getObject(jsonReader: JsonReader): Alert {
        // Starting from defaults means keys missing from the JSON leave empty strings, a null id
        // and UNKNOWN priority.
        val alert = Alert()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val key = if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }
                // Keys match case-sensitively; any other key has its value skipped so the reader
                // stays positioned at the next name.
                when (key) {
                    "ApplicationVersion" -> alert.applicationVersion = SafeJsonParsing.getString(jsonReader)
                    "Priority" -> alert.priority = Priority.tryParse(jsonReader.nextInt())
                    "IsActive" -> alert.isActive = SafeJsonParsing.getString(jsonReader)
                    "Id" -> alert.id = SafeJsonParsing.getString(jsonReader)
                    "Body" -> alert.body = SafeJsonParsing.getString(jsonReader)
                    "Type" -> alert.type = SafeJsonParsing.getString(jsonReader)
                    "Image" -> alert.image = SafeJsonParsing.getString(jsonReader)
                    "Title" -> alert.title = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // Consuming the closing brace leaves the reader ready for whatever follows this
            // object, such as the next array element.
            jsonReader.endObject()
        } else {
            // A JSON null is consumed and yields an all-default Alert rather than null.
            jsonReader.nextNull()
        }
        return alert
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // org.json removes the key when the value is null, so an Alert without an id has no
            // "Id" entry.
            jsonObject.put("Id", this.id)
            jsonObject.put("ApplicationVersion", this.applicationVersion)
            jsonObject.put("Image", this.image)
            jsonObject.put("Title", this.title)
            jsonObject.put("Body", this.body)
            // The integer code is written, which Priority.tryParse maps back on reading.
            jsonObject.put("Priority", this.priority.value)
            jsonObject.put("IsActive", this.isActive)
            jsonObject.put("Type", this.type)
        } catch (e: Exception) {
            // A failure is only printed, so the caller may get a partly filled object.
            e.printStackTrace()
        }

        return jsonObject
    }
}
