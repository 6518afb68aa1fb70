/*
 * Holds an appointment's display strings and start times and converts them to and from JSON.
 * getObject streams keys from a JsonReader into a fresh instance. toJSONObject writes the same
 * keys, formatting each Date with the formatter used to parse it.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.library.utility.DateTime
import kotlinx.parcelize.Parcelize
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject
import java.util.Date

@Parcelize
class AppointmentDates constructor(
    var formattedDate: String? = null,
    var formattedTime: String? = null,
    var formattedShortDate: String? = null,
    var startDateTime: Date? = null,
    var utcStartDateTime: Date? = null
) : JsonObject<AppointmentDates>(), Parcelable {


    /**
     * Returns a new object rather than filling this one. Unknown keys are skipped with skipValue
     * so the reader is left on the next name or the object's end.
     */
    override fun getObject(jsonReader: JsonReader): AppointmentDates {
        val dates = AppointmentDates()
        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                // StartDateTime is parsed straight from the reader with the standard-to-second
                // formatter. UtcStartDateTime is first read as a string and then converted with
                // the zero-offset ISO formatter.
                when (name) {
                    "FormattedDate" -> dates.formattedDate = SafeJsonParsing.getString(jsonReader)
                    "FormattedTime" -> dates.formattedTime = SafeJsonParsing.getString(jsonReader)
                    "FormattedShortDate" -> dates.formattedShortDate =
                        SafeJsonParsing.getString(jsonReader)
                    "StartDateTime" -> dates.startDateTime =
                        SafeJsonParsing.getDate(jsonReader, DateTime.standardToSecondFormatter)
                    "UtcStartDateTime" -> dates.utcStartDateTime =
                        DateTime.convertStringToDate(
                            SafeJsonParsing.getString(jsonReader),
                            DateTime.isoZeroUtcOffsetFormatter,
                            true
                        )
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            // A null object is consumed and yields an instance whose fields are all null.
            jsonReader.nextNull()
        }
        return dates
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject();
        try {
            // A null field leaves its key out, because JSONObject.put with a null value removes
            // the mapping rather than storing null.
            jsonObject.put("FormattedDate", formattedDate)
            jsonObject.put("FormattedTime", formattedTime)
            jsonObject.put("FormattedShortDate", formattedShortDate)
            jsonObject.put(
                "StartDateTime",
                DateTime.convertDateToString(
                    startDateTime,
                    DateTime.standardToSecondFormatter
                )
            )
            jsonObject.put(
                "UtcStartDateTime",
                DateTime.convertDateToString(
                    utcStartDateTime,
                    DateTime.isoZeroUtcOffsetFormatter
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
