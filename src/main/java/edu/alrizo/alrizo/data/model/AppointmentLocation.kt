package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

/**
 * This class represents the information we need about an appointment's location.
 */
@Parcelize
class AppointmentLocation(var campus: String? = null,
                          var latitude: String? = null, // This is a string, but it looks like a double
                          var longitude: String? = null,// This is a string, but it looks like a double
                          var name: String? = null,
                          var address: Address? = null,
                          var wayfinding: Wayfinding? = null) : JsonObject<AppointmentLocation>(), Parcelable {

    /**
     * Computed once on first access and kept for the object's life; later changes to latitude are
     * not seen here.
     */
    @IgnoredOnParcel
    val latitudeAsDouble by lazy { parseLatitude(this) }
    /**
     * Like latitudeAsDouble, this is fixed at first read, and an unparsable or missing longitude
     * gives 0.0.
     */
    @IgnoredOnParcel
    val longitudeAsDouble by lazy { parseLongitude(this) }

    /**
     * A JSON null yields an empty location with every field null, not a null result. Unknown keys
     * are skipped, so new server fields do not break parsing.
     */
    override fun getObject(jsonReader: JsonReader): AppointmentLocation {
        val appointmentLocation = AppointmentLocation()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // A null token where a name is expected maps to the empty key, so the else branch
                // skips it rather than calling nextName on a null.
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Latitude" -> appointmentLocation.latitude = SafeJsonParsing.getString(jsonReader)
                    "Name" -> appointmentLocation.name = SafeJsonParsing.getString(jsonReader)
                    "Wayfinding" -> appointmentLocation.wayfinding = Wayfinding().getObject(jsonReader)
                    "Address" -> appointmentLocation.address = Address().getObject(jsonReader)
                    "Campus" -> appointmentLocation.campus = SafeJsonParsing.getString(jsonReader)
                    "Longitude" -> appointmentLocation.longitude = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            // The null token must be consumed so the reader moves on to the next value.
            jsonReader.nextNull()
        }
        return appointmentLocation
    }

    /**
     * Attempts to parse [latitude] as a double. If unable, returns `0.0`.
     */
    private fun parseLatitude(it: AppointmentLocation): Double = it.latitude?.toDoubleOrNull() ?: 0.0

    /**
     * Attempts to parse [longitude] as a double. If unable, returns `0.0`.
     */
    private fun parseLongitude(it: AppointmentLocation): Double = it.longitude?.toDoubleOrNull() ?: 0.0

    /**
     * Returns whether this [AppointmentLocation] has valid values for the geocoordinate fields,
     * [latitude] and [longitude].
     *
     * The criteria for valid coordinates are:
     * 1. [latitude] and [longitude] are not null or empty.
     * 2. [latitude] and [longitude] are not "null" strings.
     */
    fun hasValidGeoCoordinates(): Boolean {
        // A blank string or the literal text "null" counts as missing. A value like "abc" still
        // passes, and its double reads as 0.0.
        return !latitude.isNullOrEmpty() &&
                !longitude.isNullOrEmpty() &&
                latitude != "null" && longitude != "null"
    }

    /**
     * Null fields are put as null, which JSONObject treats as removing the key, so they are left
     * out of the output.
     */
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Campus", campus)
            jsonObject.put("Latitude", latitude)
            jsonObject.put("Longitude", longitude)
            jsonObject.put("Name", name)
            jsonObject.put("Address", address?.toJSONObject())
            jsonObject.put("Wayfinding", wayfinding?.toJSONObject())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }



}
