/*
 * Models a postal address that can be read from a streaming JsonReader, written to an org.json
 * JSONObject, and passed between Android components as a Parcelable. getObject walks the JSON
 * object key by key and fills a fresh instance, while toJSONObject writes the same keys back. The
 * nested code fields are delegated to IdNameStringString's own getObject and toJSONObject.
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
data class Address(
    var street: String? = null,
    var city: String? = null,
    var postalCode: String? = null,
    var state: String? = null,
    var country: String? = null,
    var countryCode: IdNameStringString? = null,
    var county: String? = null,
    var countyCode: IdNameStringString? = null,
    var stateCode: IdNameStringString? = null,
    var streetAddress: List<String>? = null,
    var formattedAddress: String? = null
) : JsonObject<Address>(), Parcelable {
    /**
     * Returns a new Address instead of filling the receiver, so any instance, even an empty one,
     * can act as the parser.
     */
    override fun getObject(jsonReader: JsonReader): Address {
        var address = Address()

        // A JSON null is consumed with nextNull so the reader stays in step, and an Address with
        // every field null is returned.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return address
        }

        jsonReader.beginObject()

        while (jsonReader.hasNext()) {
            val name: String = if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.nextName().orEmpty()
            } else {
                ""
            }
            // An empty name matches no key and falls to the else branch, whose skipValue consumes
            // the entry so the loop can go on.
            when (name) {
                "City" -> {
                    address.city = SafeJsonParsing.getString(jsonReader)
                }
                "PostalCode" -> {
                    address.postalCode = SafeJsonParsing.getString(jsonReader)
                }
                "State" -> {
                    address.state = SafeJsonParsing.getString(jsonReader)
                }
                "Street" -> {
                    address.street = SafeJsonParsing.getString(jsonReader)
                }
                "CountryCode" -> {
                    // The key CountryCode fills the plain country string, while the structured
                    // countryCode comes from the separate CountryCde key.
                    address.country = SafeJsonParsing.getString(jsonReader)
                }
                "CountryCde" -> {
                    address.countryCode = IdNameStringString().getObject(jsonReader)
                }
                "CountyCde" -> {
                    address.countyCode = IdNameStringString().getObject(jsonReader)
                }
                "StateCde" -> {
                    address.stateCode = IdNameStringString().getObject(jsonReader)
                }
                "StreetAddress" -> {
                    // Both a single string and an array are accepted; for example "1 Main St"
                    // becomes the one-element list ["1 Main St"].
                    address.streetAddress =
                        if (jsonReader.peek() == JsonToken.STRING) {
                            listOf(SafeJsonParsing.getString(jsonReader))
                        } else {
                            SafeJsonParsing.getStringList(jsonReader)
                        }
                }
                "County" -> {
                    address.county = SafeJsonParsing.getString(jsonReader)
                }
                "FormattedAddress" -> {
                    address.formattedAddress = SafeJsonParsing.getString(jsonReader)
                }
                else -> {
                    jsonReader.skipValue()
                }
            }
        }
        // Closing the object leaves the reader just past it, which a caller reading an enclosing
        // structure relies on.
        jsonReader.endObject()
        return address
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()

        try {
            // With org.json, putting a null value removes the key, so fields that are null are
            // left out of the output.
            jsonObject.put("City", city)
            jsonObject.put("PostalCode", postalCode)
            jsonObject.put("State", state)
            jsonObject.put("Street", street)
            jsonObject.put("CountryCode", country)
            jsonObject.put("CountryCde", countryCode?.toJSONObject())
            jsonObject.put("CountyCde", countyCode?.toJSONObject())
            jsonObject.put("StateCde", stateCode?.toJSONObject())

            // StreetAddress is written only when the list is non-null, and always as an array,
            // even when it holds one entry.
            streetAddress?.let {
                val streetAddressList = JSONArray()

                it.forEach { address ->
                    streetAddressList.put(address)
                }

                jsonObject.put("StreetAddress", streetAddressList)
            }
            jsonObject.put("FormattedAddress", formattedAddress)
        } catch (e: Exception) {
            // If a put fails, the stack trace is printed and the keys written up to that point are
            // still returned.
            e.printStackTrace()
        }

        return jsonObject
    }
}
