/*
 * Maps an appointment cancel reason between JSON and a parcelable object. getObject reads the "Id"
 * and "Name" keys from a streaming JsonReader into a new instance, and toJSONObject writes the
 * same two keys back out, so both directions use one key spelling.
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
class AppointmentCancelReason constructor(
    var id: String? = null,
    var name: String? = null
) : JsonObject<AppointmentCancelReason>(), Parcelable {


    override fun getObject(jsonReader: JsonReader): AppointmentCancelReason {
        val reason = AppointmentCancelReason()
        // A JSON null in place of the object is consumed with nextNull so the reader stays in
        // step, and a reason with both fields null is returned.
        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                when (name) {
                    "Id" -> reason.id = SafeJsonParsing.getString(jsonReader)
                    "Name" -> reason.name = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return reason
    }

    override fun toJSONObject(): JSONObject {

        val jsonObject = JSONObject()
        try {
            jsonObject.put("Id", id)
            jsonObject.put("Name", name)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
