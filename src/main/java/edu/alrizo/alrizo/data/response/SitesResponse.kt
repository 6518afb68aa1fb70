/*
 * Reads a body holding a list of locations into a fresh response and writes that list back out
 * under a "locations" key. Parse failures end up in errorMessage instead of being thrown.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import edu.alrizo.library.utility.SafeJsonParsing
import edu.alrizo.alrizo.data.model.Location
import org.json.JSONArray
import org.json.JSONObject

class SitesResponse : BaseJsonResponse<SitesResponse>() {

    var locations: List<Location>? = null

    /**
     * Builds and returns a new instance rather than filling this one, so callers must use the
     * return value.
     */
    override fun parse(jsonReader: JsonReader): SitesResponse {
        val response = SitesResponse()

        try {
            // Lenient mode lets the reader accept loosely formed JSON before the array is read.
            jsonReader.isLenient = true

            response.locations = SafeJsonParsing.parseJsonObjectArray(Location::class.java, jsonReader)
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }

        return response
    }

    override fun toJSONObject(): JSONObject? {
        val returnObject = JSONObject()

        try {
            locations?.let {
                val jsonArray = JSONArray()
                for (location in it) {
                    jsonArray.put(location.toJSONObject())
                }

                // The array is stored under the property's own name.
                returnObject.put("locations", jsonArray)
                return returnObject
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When locations is null the result is an empty object, not null.
        return returnObject
    }
}
