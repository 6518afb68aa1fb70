/*
 * Describes a place as ten nullable strings, coordinates included, and converts it to and from
 * JSON and through an Android Parcel. getObject reads each field from a JsonReader through the
 * edu.alrizo.library SafeJsonParsing.safeFieldString helper, toJSONObject writes the fields under
 * the same capitalized keys, and equals and hashCode use all ten fields. Unlike the other models
 * here, it extends the JsonObject base from edu.alrizo.library.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.model.JsonObject
import edu.alrizo.library.utility.SafeJsonParsing

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
class Location(
    var id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var address: String? = null,
    var city: String? = null,
    var state: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var site: String? = null,
    var imageName: String? = null
) : JsonObject<Location>(), Parcelable {

    /**
     * Returns a new Location and never changes the receiver; the reader must be positioned at the
     * object or a null, and either is fully consumed before returning.
     */
    override fun getObject(jsonReader: JsonReader): Location {

        val location = Location()

        // A JSON null is consumed by nextNull and yields a Location with every field null.
        if (jsonReader.peek() != JsonToken.NULL) {

            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // Member order in the input does not matter; a repeated key keeps its last value,
                // and a null in place of a name or any unknown key is skipped.
                val key = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

                // Latitude and Longitude stay strings, so no numeric check or conversion happens
                // here.
                when (key) {
                    "Latitude" -> location.latitude = SafeJsonParsing.safeFieldString(jsonReader)
                    "Description" -> location.description = SafeJsonParsing.safeFieldString(jsonReader)
                    "Id" -> location.id = SafeJsonParsing.safeFieldString(jsonReader)
                    "City" -> location.city = SafeJsonParsing.safeFieldString(jsonReader)
                    "Name" -> location.name = SafeJsonParsing.safeFieldString(jsonReader)
                    "Site" -> location.site = SafeJsonParsing.safeFieldString(jsonReader)
                    "State" -> location.state = SafeJsonParsing.safeFieldString(jsonReader)
                    "Address" -> location.address = SafeJsonParsing.safeFieldString(jsonReader)
                    "ImageName" -> location.imageName = SafeJsonParsing.safeFieldString(jsonReader)
                    "Longitude" -> location.longitude = SafeJsonParsing.safeFieldString(jsonReader)

                    else -> jsonReader.skipValue()
                }
            }

            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return location
    }

    /**
     * Compares all ten strings, so two distinct Locations with the same text in every field are
     * equal, and a missing field equals only another missing one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Location

        if (id != other.id) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (address != other.address) return false
        if (city != other.city) return false
        if (state != other.state) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (site != other.site) return false
        if (imageName != other.imageName) return false

        return true
    }

    /**
     * Combines the same ten fields as equals; with only id set to "a", the result starts at 97 and
     * is multiplied by 31 nine more times, wrapping within Int range. Because the fields are
     * mutable, editing a Location held in a hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (site?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        return result
    }

    /**
     * Each non-null field is written under the same key getObject reads it from, and null fields
     * are omitted because put with null removes the key, so a Location with nothing set gives an
     * empty object.
     */
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Address", address)
            jsonObject.put("City", city)
            jsonObject.put("City", city)
            jsonObject.put("Description", description)
            jsonObject.put("Id", id)
            jsonObject.put("ImageName", imageName)
            jsonObject.put("Latitude", latitude)
            jsonObject.put("Longitude", longitude)
            jsonObject.put("Name", name)
            jsonObject.put("Site", site)
            jsonObject.put("State", state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
