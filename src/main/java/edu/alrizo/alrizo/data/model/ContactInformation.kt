/*
 * Holds home, cell and work phone numbers and an email address, read from and written to JSON and
 * parcelable between Android components. getObject streams one JSON object, or a JSON null, into a
 * new instance, and toJSONObject writes the fields back under the same companion keys.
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
data class ContactInformation(

    var homePhoneNumber: String? = null,

    var cellPhoneNumber: String? = null,

    var workPhoneNumber: String? = null,

    var emailAddress: String? = null
) : JsonObject<ContactInformation>(), Parcelable {
    /**
     * Returns a fresh instance instead of filling this one, so the receiver acts only as a
     * factory; keys absent from the JSON leave their fields null.
     */
    override fun getObject(jsonReader: JsonReader): ContactInformation {
        val contactInformation = ContactInformation()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name: String =
                    if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                // Keys match case-sensitively; any other key's value is passed over with skipValue
                // so the reader lands on the next name.
                when (name) {
                    HOME_PHONE_NUMBER -> contactInformation.homePhoneNumber =
                        SafeJsonParsing.getString(jsonReader)
                    CELL_PHONE_NUMBER -> contactInformation.cellPhoneNumber =
                        SafeJsonParsing.getString(jsonReader)
                    WORK_PHONE_NUMBER -> contactInformation.workPhoneNumber =
                        SafeJsonParsing.getString(jsonReader)
                    EMAIL -> contactInformation.emailAddress =
                        SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            return contactInformation
        } else {
            // The null token is consumed so the caller's reader advances, and an instance with
            // every field null is returned.
            jsonReader.nextNull()
        }
        return contactInformation
    }

    /**
     * With org.json, putting a null value removes the key, so null numbers or email are left out
     * rather than written as JSON null.
     */
    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            json.put(CELL_PHONE_NUMBER, cellPhoneNumber)
            json.put(EMAIL, emailAddress)
            json.put(HOME_PHONE_NUMBER, homePhoneNumber)
            json.put(WORK_PHONE_NUMBER, workPhoneNumber)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return json
    }

    private companion object {
        private const val HOME_PHONE_NUMBER = "HomePhone"
        private const val CELL_PHONE_NUMBER = "CellPhone"
        private const val WORK_PHONE_NUMBER = "WorkPhone"
        private const val EMAIL = "Email"
    }
}
