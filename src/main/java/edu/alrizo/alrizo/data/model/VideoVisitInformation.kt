/*
 * Maps a video visit record between its JSON form and Kotlin fields, and can be passed between
 * Android components as a Parcelable. getObject streams one JSON object from a JsonReader into a
 * new instance, and toJSONObject writes the three fields back under the same capitalized keys.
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
data class VideoVisitInformation(
    var id: String? = null,
    var phoneNumber: String? = null,
    var errorDescription: String? = null
) : JsonObject<VideoVisitInformation>(), Parcelable {
    /**
     * Builds and returns a fresh instance rather than filling the receiver, so any instance can
     * act as the parser. A JSON null in place of the object is consumed and yields an instance
     * with all fields null.
     */
    override fun getObject(jsonReader: JsonReader): VideoVisitInformation {
        val videoVisitInformation = VideoVisitInformation()

        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() !== JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }

                // Keys not listed below are skipped so the reader is left on the next name.
                when (name) {
                    "Id" -> {
                        videoVisitInformation.id = SafeJsonParsing.getString(jsonReader)
                    }
                    "PhoneNumber" -> {
                        videoVisitInformation.phoneNumber = SafeJsonParsing.getString(jsonReader)
                    }
                    "ErrorDescription" -> {
                        videoVisitInformation.errorDescription = SafeJsonParsing.getString(jsonReader)
                    }
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return videoVisitInformation
    }

    override fun toJSONObject(): JSONObject {
        val obj = JSONObject()
        try {
            // org.json drops a key whose value is null, so unset fields are left out of the output
            // rather than written as null.
            obj.put("Id", id)
            obj.put("PhoneNumber", phoneNumber)
            obj.put("ErrorDescription", errorDescription)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return obj
    }
}
