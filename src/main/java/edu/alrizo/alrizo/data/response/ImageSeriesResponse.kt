/*
 * Parses a reply holding a list of image series under "Series" and ignores every other name,
 * including "Message". It serializes the list back out. Each series is read by SafeJsonParsing's
 * generic list reader and written through its own toJSONObject.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.ImageSeries
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

class ImageSeriesResponse(
    var imageSeries: List<ImageSeries>? = null
) : BaseJsonResponse<ImageSeriesResponse>() {

    override fun parse(jsonReader: JsonReader): ImageSeriesResponse {
        val response = ImageSeriesResponse()
        // An exception from the list reader or from the reader's state ends the loop early. The
        // response keeps whatever was already set, with errorMessage holding the exception text.
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name: String? = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "Series" -> response.imageSeries = SafeJsonParsing.getJsonObjectList<ImageSeries>(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }
        return response
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // A null list leaves "Series" out entirely, while an empty list writes an empty array,
            // so the two stay distinguishable after a round trip.
            if (imageSeries != null) {
                val imageSeriesArray = JSONArray()
                for (item in imageSeries!!) {
                    imageSeriesArray.put(item.toJSONObject())
                }
                // The array is written under "Series", the same key parse reads; output
                // from here parses back into imageSeries.
                jsonObject.put("Series", imageSeriesArray)
            }

            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
