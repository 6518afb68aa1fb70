/*
 * Parcelable data class that describes a watch and phone pairing, with an optional nested
 * ApplicationInfo, and converts that description to and from JSON using capitalised keys.
 * toJSONObject writes each field under a fixed key and lets ApplicationInfo serialise itself.
 * getObject streams the same keys back from a JsonReader into a fresh instance. Both methods must
 * use identical key strings, or values written by one will be skipped by the other.
 */
package edu.alrizo.alrizo.data.model

import android.util.JsonReader
import android.util.JsonToken
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

/**
 * Remoting object to pass back to the Wear app.
 */
@Parcelize
data class WearDevice (var applicationInfo: ApplicationInfo? = null,
                       var watchId: String? = null,
                       var phoneId: String? = null,
                       var manufacturer: String? = null,
                       var model: String? = null,
                       var operatingSystem: String? = null,
                       var version: String? = null):JsonObject<WearDevice>(), Parcelable {

    /**
     * Convert this class into a json object and return the result.
     */
    override fun toJSONObject(): JSONObject {
        val jObj = JSONObject()

        try {
            // org.json's put with a null value removes the key, so null fields are left out of the
            // output rather than written as JSON null.
            jObj.put("Application", applicationInfo?.toJSONObject())
            jObj.put("WatchId", watchId)
            jObj.put("PhoneId", phoneId)
            jObj.put("Manufacturer", manufacturer)
            jObj.put("Model", model)
            jObj.put("OperatingSystem", operatingSystem)
            jObj.put("Version", version)
        } catch (e: Exception) {
            // A failure is only printed, and the object built up to that point is still returned.
            e.printStackTrace()
        }

        return jObj
    }

    /**
     * Reads each value from the json reader into a new instance, skipping unknown names.
     */
    @Throws(Exception::class)
    override fun getObject(jsonReader:JsonReader):WearDevice  {
        // Every field defaults to null, so keys missing from the input stay null.
        val wearDevice  = WearDevice()

        // A JSON null in place of the object gives an empty instance, after nextNull consumes the
        // token.
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // An empty name matches no branch and falls to skipValue, so the reader still
                // advances past the value.
                val name = if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }

                when (name) {
                    "Application" -> wearDevice.applicationInfo = ApplicationInfo().getObject(jsonReader)
                    "WatchId" -> wearDevice.watchId = SafeJsonParsing.getString(jsonReader)
                    "PhoneId" -> wearDevice.phoneId = SafeJsonParsing.getString(jsonReader)
                    "Manufacturer" -> wearDevice.manufacturer = SafeJsonParsing.getString(jsonReader)
                    "Model" -> wearDevice.model = SafeJsonParsing.getString(jsonReader)
                    "OperatingSystem" -> wearDevice.operatingSystem = SafeJsonParsing.getString(jsonReader)
                    "Version" -> wearDevice.version = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }

            // endObject succeeds only after every member has been read or skipped in the loop
            // above.
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return wearDevice
    }
}
