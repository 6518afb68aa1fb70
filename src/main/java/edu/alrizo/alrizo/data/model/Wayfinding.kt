/*
 * Holds a wayfinding flag plus five optional string identifiers and converts them between JSON and
 * Kotlin, and it is Parcelable. getObject reads the keys from a JsonReader into a new instance,
 * and toJSONObject writes them back under the same names.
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
class Wayfinding(
    var hasWayfinding: Boolean = false,
    var poi: String? = null,
    var campusId: String? = null,
    var buildingId: String? = null,
    var floorId: String? = null,
    var epicDeskLocation: String? = null
) : JsonObject<Wayfinding>(), Parcelable {
    /**
     * A null in place of the object is consumed and yields hasWayfinding false with every
     * identifier null.
     */
    override fun getObject(jsonReader: JsonReader): Wayfinding {
        val wayfinding = Wayfinding()

        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() !== JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }

                when (name) {
                    "HasWayfinding" -> {
                        // nextBoolean accepts only a JSON true or false, so a null or string value
                        // here throws instead of keeping the default.
                        wayfinding.hasWayfinding = jsonReader.nextBoolean()
                    }
                    "Poi" -> {
                        wayfinding.poi = SafeJsonParsing.getString(jsonReader)
                    }
                    "CampusId" -> {
                        wayfinding.campusId = SafeJsonParsing.getString(jsonReader)
                    }
                    "BuildingId" -> {
                        wayfinding.buildingId = SafeJsonParsing.getString(jsonReader)
                    }
                    "FloorId" -> {
                        wayfinding.floorId = SafeJsonParsing.getString(jsonReader)
                    }
                    "EpicDeskLocation" -> {
                        wayfinding.epicDeskLocation = SafeJsonParsing.getString(jsonReader)
                    }
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return wayfinding
    }

    override fun toJSONObject(): JSONObject {
        val obj = JSONObject()
        try {
            // hasWayfinding is always written. Null identifiers are dropped by org.json, so keys
            // that are absent on input stay absent on output.
            obj.put("HasWayfinding", hasWayfinding)
            obj.put("Poi", poi)
            obj.put("CampusId", campusId)
            obj.put("BuildingId", buildingId)
            obj.put("FloorId", floorId)
            obj.put("EpicDeskLocation", epicDeskLocation)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return obj
    }
}
