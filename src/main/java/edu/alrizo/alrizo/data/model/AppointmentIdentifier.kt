/*
 * Carries an appointment's id and its type and converts them between JSON and a parcelable data
 * class. getObject reads "Id" and "Type" from a JsonReader, and toJSONObject writes them back.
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
data class AppointmentIdentifier constructor(
    var id: String? = null,
    var type: String? = null
) : JsonObject<AppointmentIdentifier>(), Parcelable {


    override fun getObject(jsonReader: JsonReader): AppointmentIdentifier {
        val id = AppointmentIdentifier()
        // A JSON null is consumed and gives an identifier with both fields null. Otherwise unknown
        // keys are skipped, so the reader ends just past the object.
        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                when (name) {
                    "Id" -> id.id = SafeJsonParsing.getString(jsonReader)
                    "Type" -> id.type = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return id
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // Null fields are omitted, since JSONObject.put drops the key when the value is null.
            jsonObject.put("Id", id)
            jsonObject.put("Type", type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }

}
