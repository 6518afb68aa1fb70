/*
 * Pairs a string id and a string name, read from and written to JSON under the keys "Id" and
 * "Name", and can be parcelled. getObject returns a new instance and leaves the receiver
 * unchanged. Fields missing from the JSON stay null. When toJSONObject puts a null value, org.json
 * removes that key, so a null field is left out of the output. equals and hashCode compare only id
 * and name.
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
data class IdNameStringString(var id: String? = null, var name: String? = null) : JsonObject<IdNameStringString>() ,  Parcelable{

    override fun getObject(jsonReader: JsonReader): IdNameStringString {
        val idNameStringInt = IdNameStringString()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val property = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                when {
                    // The name match is case-sensitive, so a lowercase "id" or "name" is skipped.
                    property.equals("Id") -> idNameStringInt.id = SafeJsonParsing.getString(jsonReader)
                    property.equals("Name") -> idNameStringInt.name = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            // A JSON null yields an instance whose id and name are both null.
            jsonReader.nextNull()
        }
        return idNameStringInt
    }

    override fun toJSONObject(): JSONObject {
        val jsonObjectContainer = JSONObject()
        try {
            jsonObjectContainer.put("Id", id)
            jsonObjectContainer.put("Name", name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObjectContainer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IdNameStringString

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so an instance with both fields null hashes to 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
