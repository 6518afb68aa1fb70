/*
 * Reads a JSON object into a response holding a package list and an error message, and writes only
 * the package list back out. parse builds a new instance rather than filling the receiver, and
 * loadKey is never read from or written to JSON; it is set only through
 * setNextLoadKeyForRequestDate.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.data.model.Package

import java.util.Calendar
import java.util.Date

import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
data class PackagesResponse(
    var packages: List<Package>? = null,
    var loadKey: Date? = null
) : BaseJsonResponse<PackagesResponse>() {

    /**
     * Any exception ends reading and stores its message in errorMessage, so fields read before the
     * failure stay set.
     */
    override fun parse(jsonReader: JsonReader): PackagesResponse {
        val packagesResponse = PackagesResponse()
        try {
            // A JSON null yields an empty response with no error message.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue()
                return packagesResponse
            }

            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName()
                else "") {
                    "Message" -> packagesResponse.errorMessage = SafeJsonParsing.getString(jsonReader)
                    "UnavailableReason" -> {
                        // Both keys write errorMessage, so whichever comes later in the object
                        // wins.
                        packagesResponse.errorMessage = SafeJsonParsing.getString(jsonReader)
                    }
                    "Packages" -> packagesResponse.packages = SafeJsonParsing.getJsonObjectList<Package>(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } catch (error: Exception) {
            packagesResponse.errorMessage = error.message
            error.printStackTrace()
        }
        return packagesResponse
    }

    /**
     * Moves requestDate back one calendar day per page: page 3 gives a key three days earlier, and
     * page 0 keeps the same instant.
     */
    fun setNextLoadKeyForRequestDate(
        requestDate: Date,
        pageNumber: Int) {
        val loadKey = Calendar.getInstance()
        loadKey.time = requestDate
        loadKey.add(Calendar.DATE, -pageNumber)
        this.loadKey = loadKey.time
    }

    /**
     * A null list leaves the key out, while an empty list writes an empty array.
     */
    override fun toJSONObject(): JSONObject {
        val packagesObject = JSONObject()
        try {
            if (packages != null) {
                val packageArray = JSONArray()
                for (sps in packages!!) {
                    packageArray.put(sps.toJSONObject())
                }
                packagesObject.put("Packages", packageArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packagesObject
    }
}
