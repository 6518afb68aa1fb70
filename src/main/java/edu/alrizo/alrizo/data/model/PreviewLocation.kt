/*
 * Reads a location summary with name, POI id, coordinates and cost from a JSON object into a
 * parcelable model. getObject builds a new instance and sets each field whose key appears. Missing
 * keys keep the defaults of empty strings and zeros, and unknown keys are skipped so the reader
 * stays in step.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.library.utility.ExtendedSafeParsing
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

@Parcelize
class PreviewLocation(
        var name: String = "",
        var poiID: Long = 0,
        var lat: Double = 0.0,
        var lon: Double = 0.0,
        var cost: String = ""
) : JsonObject<PreviewLocation>(), Parcelable {
    /**
     * A JSON null is consumed and still returns an instance holding the defaults.
     */
    override fun getObject(jsonReader: JsonReader): PreviewLocation {
        val previewLocation = PreviewLocation()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // Keys are matched exactly, so "latitude" in lower case falls to skipValue.
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Latitude" -> previewLocation.lat = ExtendedSafeParsing.getDouble(jsonReader)
                    "Cost" -> previewLocation.cost = SafeJsonParsing.getString(jsonReader)
                    "Name" -> previewLocation.name = SafeJsonParsing.getString(jsonReader)
                    "PoiId" -> previewLocation.poiID = ExtendedSafeParsing.getLong(jsonReader)
                    "Longitude" -> previewLocation.lon = ExtendedSafeParsing.getDouble(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return previewLocation
    }
}
