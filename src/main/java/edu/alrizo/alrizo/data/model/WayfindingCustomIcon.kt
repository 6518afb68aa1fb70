/*
 * Maps an icon's numeric Id and its Type text between JSON and this parcelable model. getObject
 * reads both fields from a streaming JsonReader into a new instance, and toJSONObject writes them
 * back into an org.json object.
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
data class WayfindingCustomIcon(
    var Id: Long? = null,
    var Type: String? = null
): JsonObject<WayfindingCustomIcon?>(), Parcelable {

    override fun getObject(jsonReader: JsonReader): WayfindingCustomIcon {
        val item = WayfindingCustomIcon()
        // A JSON null is consumed with nextNull and gives an instance whose fields are both null.
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val property = if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }
                if (property == "Id") {
                    // An empty string leaves Id null. Non-numeric text makes toLong throw
                    // NumberFormatException.
                    item.Id = SafeJsonParsing.getString(jsonReader).takeIf { it.isNotEmpty() }?.toLong()
                } else if (property == "Type") {
                    item.Type = SafeJsonParsing.getString(jsonReader)
                } else {
                    // Unknown keys, and the empty placeholder name, have their values skipped so
                    // the reader stays aligned.
                    jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return item
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // JSONObject.put with a null value removes the name, so null fields are left out of
            // the output.
            jsonObject.put("Id", Id)
            jsonObject.put("Type", Type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
