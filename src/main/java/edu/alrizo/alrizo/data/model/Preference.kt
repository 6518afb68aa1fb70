/*
 * Converts a preference between JSON with TypeId and Value keys and a parcelable model. getObject
 * reads a streaming JsonReader into a fresh instance and turns the TypeId string into a Type
 * constant through a case-insensitive lookup. toJSONObject writes the same two keys back, sending
 * the constant's id string rather than its enum name.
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
data class Preference(
        var type: Type = Type.UNKNOWN,
        var value: String? = null
) : JsonObject<Preference>(), Parcelable {

    /**
     * Fills a new Preference instead of this one, so any instance can act as the parser; a JSON
     * null is consumed and yields type UNKNOWN with a null value.
     */
    override fun getObject(jsonReader: JsonReader): Preference {
        val preference = Preference()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "TypeId" -> {
                        // An id that matches no constant becomes UNKNOWN rather than throwing.
                        preference.type = Type.tryParse(SafeJsonParsing.getString(jsonReader))
                    }
                    "Value" -> {
                        preference.value = SafeJsonParsing.getString(jsonReader)
                    }
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return preference
    }

    override fun toJSONObject(): JSONObject {
        val data = JSONObject()
        try {
            data.put("TypeId", type.id)
            // org.json drops the key when the value is null, so a null value leaves Value out of
            // the output.
            data.put("Value", value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    enum class Type(val id: String) {
        CURRENT_PASSWORD("CURRENTPASSWORD"),
        PICTURE("PICTURE"),

        PROXY_CLINIC_NUMBER("PROXYCLINICNUMBER"),
        PROXY_DATE_OF_BIRTH("PROXYDOB"),
        PROXY_FIRST_NAME("PROXYFIRSTNAME"),
        PROXY_GENDER("PROXYGENDER"),
        PROXY_LAST_NAME("PROXYLASTNAME"),
        PROXY_RELATIONSHIP_ID("PROXYRELATIONSHIPID"),
        PROXY_RELATIONSHIP_TYPE("PROXYRELATIONSHIPTYPE"),

        OLD_USER_NAME("OLDUSERNAME"),
        NEW_USER_NAME("NEWUSERNAME"),
        PASSWORD("PASSWORD"),
        OLD_PASSWORD("OLDPASSWORD"),
        NEW_PASSWORD("NEWPASSWORD"),

        CONNECTEDDEVICESANDROIDPREF("CONNECTEDDEVICESANDROIDPREF"),
        UNKNOWN("");

        companion object {
            /**
             * The first constant whose id equals the input ignoring case wins, so "picture" gives
             * PICTURE; unmatched input gives UNKNOWN.
             */
            fun tryParse(id: String): Type {
                return values().firstOrNull { type: Type -> type.id.equals(id, ignoreCase = true) }
                        ?: UNKNOWN
            }
        }
    }
}
