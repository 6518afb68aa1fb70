/*
 * Reads a JSON object through a streaming JsonReader into a PreviewLocationsResponse holding a
 * version, per-platform enable flags, a base string and lists of buildings and locations. parse
 * builds a fresh instance instead of filling the receiver, so callers must use its return value.
 * Keys are matched by exact, case-sensitive name and unknown keys are skipped. Failures are not
 * thrown but recorded in errorMessage on whatever was filled so far, and toJSONObject writes no
 * fields.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.ExtendedSafeParsing
import edu.alrizo.alrizo.data.model.PreviewLocation
import edu.alrizo.alrizo.data.model.PreviewLocationBuilding

import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

/**
 * Every field is nullable and stays null when its key is absent, so null means missing rather than
 * false, zero or empty.
 */
class PreviewLocationsResponse(
    var version: Int? = null,
    var iOSEnabled: Boolean? = null,
    var androidEnabled: Boolean? = null,
    var singleLocationBase: String? = null,
    var drivingSet: List<PreviewLocationBuilding>? = null,
    var walkingSet: List<PreviewLocationBuilding>? = null,
    var dropOffSet: List<PreviewLocationBuilding>? = null,
    var shuttleSet: List<PreviewLocationBuilding>? = null,
    var locations: List<PreviewLocation>? = null
) : BaseJsonResponse<PreviewLocationsResponse>() {

    override fun parse(jsonReader: JsonReader): PreviewLocationsResponse {
        val response = PreviewLocationsResponse()
        return try {
            // A top-level JSON null is consumed with skipValue, moving the reader past it and
            // returning an instance whose fields are all null.
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // An empty name matches no branch and falls to the else branch, whose
                    // skipValue keeps the reader aligned on the next key.
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "Version" -> response.version = ExtendedSafeParsing.getInt(jsonReader)
                        "EnabledIOS" -> response.iOSEnabled = SafeJsonParsing.getBoolean(jsonReader)
                        "EnabledAndroid" -> response.androidEnabled = SafeJsonParsing.getBoolean(jsonReader)
                        "SingleLocationBase" -> response.singleLocationBase = SafeJsonParsing.getString(jsonReader)
                        "DrivingSet" -> response.drivingSet = SafeJsonParsing.getJsonObjectList<PreviewLocationBuilding>(jsonReader)
                        "WalkingSet" -> response.walkingSet = SafeJsonParsing.getJsonObjectList<PreviewLocationBuilding>(jsonReader)
                        "DropOffSet" -> response.dropOffSet = SafeJsonParsing.getJsonObjectList<PreviewLocationBuilding>(jsonReader)
                        "ShuttleSet" -> response.shuttleSet = SafeJsonParsing.getJsonObjectList<PreviewLocationBuilding>(jsonReader)
                        "Locations" -> response.locations = SafeJsonParsing.getJsonObjectList<PreviewLocation>(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
            response
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
            response
        }
    }

    /**
     * Returns an empty object, so serializing and re-parsing this response gives every field null.
     */
    override fun toJSONObject(): JSONObject {
        return JSONObject()
    }
}
