/*
 * Holds one pair of strings that is read from and written to JSON under the names Key and Value
 * and can be passed through an Android Parcel; parsing, writing, equality and hashing all use the
 * same two fields.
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
class KeyValueStringString(
    var key: String? = null,
    var value: String? = null,
) : JsonObject<KeyValueStringString>(), Parcelable {

    /**
     * Returns a new pair rather than filling the receiver; a JSON null is consumed and yields a
     * pair with both fields null, and any member other than Key or Value is skipped.
     */
    override fun getObject(jsonReader: JsonReader): KeyValueStringString {

        val keyValueStringString = KeyValueStringString()

        if (jsonReader.peek() != JsonToken.NULL) {

            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // A null reported in place of a name, like any unknown key, is routed to skipValue
                // so the reader moves past one value.
                val key = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

                when (key) {
                    "Key" -> keyValueStringString.key = SafeJsonParsing.getString(jsonReader)
                    "Value" -> keyValueStringString.value = SafeJsonParsing.getString(jsonReader)

                    else -> jsonReader.skipValue()
                }
            }

            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return keyValueStringString
    }

    /**
     * Two pairs are equal only when both key and value match, with null equal only to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyValueStringString

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    /**
     * With key set and value null, the result is the key's hash times 31.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    /**
     * A null key or value is omitted from the output, since JSONObject.put with null removes the
     * mapping, so an empty pair gives an empty object.
     */
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Key", key)
            jsonObject.put("Value", value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
