/*
 * Maps one image series record between JSON and a Kotlin object that can also be passed through an
 * Android Parcel. getObject streams the fields out of a JsonReader into a new instance,
 * toJSONObject writes the same seven fields back under the same keys (location travels as
 * ImageLocation), and equals and hashCode compare all seven, so a parsed copy and a built copy
 * with the same values match.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@Parcelize
class ImageSeries(
    var name: String? = null,
    var thumbnail: String? = null,
    var imageCount: Int = 0,
    var filePath: String? = null,
    var auditInfo: String? = null,
    var location: String? = null,
    var offsets: List<String>? = null,
) : JsonObject<ImageSeries>(), Parcelable {

    /**
     * Builds and returns a fresh instance and leaves the receiver's own fields untouched, so the
     * receiver serves only as a factory. The reader must be positioned on the value to read, and
     * that object or null is fully consumed on return.
     */
    override fun getObject(jsonReader: JsonReader): ImageSeries {

        val imageSeries = ImageSeries()

        // A JSON null in place of the object is consumed by nextNull so the caller's reader stays
        // in step, and an instance with all default values comes back.
        if (jsonReader.peek() != JsonToken.NULL) {

            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // A null reported where a name is expected, like any unrecognized key, falls to
                // skipValue so one value is consumed and the loop can read the next member.
                val key = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

                // Each key reads exactly one value; a repeated key overwrites the earlier one, and
                // ImageCount turns a JSON null into 0, so "ImageCount": null gives imageCount 0.
                when (key) {
                    "AuditInfo" -> imageSeries.auditInfo = SafeJsonParsing.getString(jsonReader)
                    "Thumbnail" -> imageSeries.thumbnail = SafeJsonParsing.getString(jsonReader)
                    "FilePath" -> imageSeries.filePath = SafeJsonParsing.getString(jsonReader)
                    "ImageLocation" -> imageSeries.location = SafeJsonParsing.getString(jsonReader)
                    "Name" -> imageSeries.name = SafeJsonParsing.getString(jsonReader)
                    "Offsets" -> imageSeries.offsets = SafeJsonParsing.getStringList(jsonReader)
                    "ImageCount" -> imageSeries.imageCount = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextInt() else { jsonReader.nextNull(); 0 }

                    else -> jsonReader.skipValue()
                }
            }

            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return imageSeries
    }

    /**
     * Offsets is compared with List equality, so it matches only the same strings in the same
     * order, and a null list equals only another null list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageSeries

        if (name != other.name) return false
        if (thumbnail != other.thumbnail) return false
        if (imageCount != other.imageCount) return false
        if (filePath != other.filePath) return false
        if (auditInfo != other.auditInfo) return false
        if (location != other.location) return false
        if (offsets != other.offsets) return false

        return true
    }

    /**
     * Uses the same seven fields as equals, so equal objects share a hash; with only imageCount 2
     * set the steps give 2, 62, 1922, 59582, 1847042. The fields are mutable, so changing one
     * after storing the object in a hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + imageCount
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (auditInfo?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (offsets?.hashCode() ?: 0)
        return result
    }

    /**
     * Null string fields are left out because JSONObject.put with a null value removes the key,
     * while ImageCount is always written. Offsets is always written as an array, empty when
     * offsets is null, so a null list and an empty list produce the same JSON.
     */
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Name", name)
            jsonObject.put("Thumbnail", thumbnail)
            jsonObject.put("ImageCount", imageCount)
            jsonObject.put("FilePath", filePath)
            jsonObject.put("AuditInfo", auditInfo)
            jsonObject.put("ImageLocation", location)
            val offsetArray = JSONArray()
            offsets?.forEach {
                offsetArray.put(it)
            }
            jsonObject.put("Offsets", offsetArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
