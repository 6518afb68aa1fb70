/*
 * Reads a building summary with its name, id, location list and valet list from a JSON object into
 * a parcelable model. getObject returns a new instance. Absent keys leave the name empty, the id
 * zero and both lists null, and unrecognised keys are skipped.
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
class PreviewLocationBuilding(
    var name: String = "",
    var buildingID: Long = 0,
    var locations: List<String>? = null,
    var valets: List<String>? = null
) : JsonObject<PreviewLocationBuilding>(), Parcelable {
    /**
     * On a JSON null the token is consumed and an instance with those defaults comes back.
     */
    override fun getObject(jsonReader: JsonReader): PreviewLocationBuilding {
        val previewLocationBuilding = PreviewLocationBuilding()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // The wire key ValetList fills valets, and Locations fills locations; any other
                // key, including a differently cased one, is skipped.
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Name" -> previewLocationBuilding.name = SafeJsonParsing.getString(jsonReader)
                    "ValetList" -> previewLocationBuilding.valets = SafeJsonParsing.getStringList(jsonReader)
                    "Locations" -> previewLocationBuilding.locations = SafeJsonParsing.getStringList(jsonReader)
                    "BuildingId" -> previewLocationBuilding.buildingID = ExtendedSafeParsing.getLong(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return previewLocationBuilding
    }
}
