/*
 * Holds one radiology exam record and converts it both ways between JSON and the object. getObject
 * streams fields from a JsonReader into a fresh instance. toJSONObject writes the same keys back,
 * formatting DocumentDate with the same radiologyDateTimeFormatter in both directions. Being
 * Parcelable lets the record pass between Android components, and hasImages is derived from
 * imageSeriesKey through the private companion helper.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.library.utility.DateTime
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

@Parcelize
data class RadiologyExam(
    var name: String? = null,
    var status: String? = null,
    var provider: Provider? = null,
    var documentKey: String? = null,
    var serviceName: String? = null,
    var hasComment: Boolean = false,
    var documentDate: Date? = null,
    var disclaimer: String? = null,
    var imageSeriesKey: String? = null,
    var imageSeries: List<ImageSeries>? = null
) : JsonObject<RadiologyExam>(), Parcelable {

    /**
     * Computed once on first read and then cached, so later changes to imageSeriesKey are not
     * reflected. It is left out of the parcel and recomputed after unparcelling, and since it is
     * outside the constructor it plays no part in equals or hashCode.
     */
    @IgnoredOnParcel
    val hasImages by lazy {
        isImageSeriesKeyPresent(this)
    }


    /**
     * Fills a new instance rather than the receiver, so the receiver serves only as a factory; a
     * top-level JSON null is consumed and yields an instance with every field at its default.
     */
    override fun getObject(jsonReader: JsonReader): RadiologyExam {
        val radiologyExam = RadiologyExam()
        with(SafeJsonParsing) {
            with(jsonReader) {
                if (peek() != JsonToken.NULL) {
                    beginObject()
                    while (hasNext()) {
                        val nextName = if (peek() != JsonToken.NULL) nextName() else ""
                        // Unknown keys fall through to skipValue, so the reader stays positioned
                        // at the next name.
                        when (nextName) {
                            "ServiceName" ->
                                radiologyExam.serviceName = getString(this)
                            "Provider" ->
                                radiologyExam.provider = Provider().getObject(this)
                            "Name" ->
                                radiologyExam.name = getString(this)
                            "DocumentDate" ->
                                radiologyExam.documentDate = getDate(this, DateTime.radiologyDateTimeFormatter)
                            "DocumentKey" ->
                                radiologyExam.documentKey = getString(this)
                            "ImageSeries" ->
                                radiologyExam.imageSeries = getJsonObjectList<ImageSeries>(this)
                            "HasComment" ->
                                radiologyExam.hasComment = if (peek() != JsonToken.NULL) nextBoolean() else {
                                    // The null token must still be consumed before the next name
                                    // can be read, so a null flag ends up as false.
                                    nextNull()
                                    false
                                }
                            "Status" ->
                                radiologyExam.status = getString(this)
                            "Disclaimer" ->
                                radiologyExam.disclaimer = getString(this)
                            "ImageSeriesKey" ->
                                radiologyExam.imageSeriesKey = getString(this)
                            else -> skipValue()
                        }
                    }
                    // Consumes the closing brace so a caller reading an enclosing array or object
                    // resumes at the right token.
                    endObject()
                } else {
                    nextNull()
                }
            }
        }
        return radiologyExam
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // Android's JSONObject.put removes the key for a null value, so unset fields are left
            // out rather than written as null.
            jsonObject.put("Name", name)
            jsonObject.put("Status", status)
            jsonObject.put("Provider", provider?.toJSONObject())
            jsonObject.put("DocumentKey", documentKey)
            jsonObject.put("ServiceName", serviceName)
            jsonObject.put("HasComment", hasComment)
            jsonObject.put("DocumentDate", DateTime.convertDateToString(documentDate, DateTime.radiologyDateTimeFormatter))
            jsonObject.put("Disclaimer", disclaimer)
            jsonObject.put("ImageSeriesKey", imageSeriesKey)
            // ImageSeries is always written, as an empty array when the list is null.
            val jsonArray = JSONArray().apply {
                imageSeries?.forEach {
                    put(it.toJSONObject())
                }
            }
            jsonObject.put("ImageSeries", jsonArray)
        } catch (e: Exception) {
            // On failure the partly filled object is still returned.
            e.printStackTrace()
        }
        return jsonObject
    }

    companion object {
        private fun isImageSeriesKeyPresent(radiologyExam: RadiologyExam?): Boolean {
            // False when the exam or its key is null, or the key is empty.
            return radiologyExam?.imageSeriesKey?.isNotEmpty() ?: false
        }
    }
}
