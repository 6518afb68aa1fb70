/*
 * Reads and writes a list of search terms. parse streams a JSON object into a new instance, taking
 * Terms and an error message, and toJSONObject emits the same keys. Exceptions during parsing are
 * caught, so the result may be partial, with errorMessage set to the exception text.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import edu.alrizo.alrizo.data.model.SearchTerm
import org.json.JSONArray
import org.json.JSONObject

data class SearchTermsResponse(
    var terms: List<SearchTerm>? = null
) : BaseJsonResponse<SearchTermsResponse>() {

    override fun parse(jsonReader: JsonReader) = with(SearchTermsResponse()) {
        try {
            jsonReader.apply {
                // Makes the reader accept malformed JSON, and the setting stays on the caller's
                // reader.
                setLenient(true)
                if (peek() == JsonToken.NULL) {
                    skipValue()
                } else {
                    beginObject()
                    while (hasNext()) {
                        when (peek()) {
                            JsonToken.NULL -> {
                                ""
                            }
                            else -> nextName()
                        }?.let {
                            when (it) {
                                "Terms" -> {
                                    // Here this is the JsonReader from apply, not the response
                                    // built by with.
                                    terms = SafeJsonParsing.getJsonObjectList<SearchTerm>(this)
                                }
                                "Message", "UnavailableReason" -> errorMessage = SafeJsonParsing.getString(this)
                                else -> {
                                    // Unknown keys have their whole value skipped, so the loop
                                    // stays aligned on the next name.
                                    skipValue()
                                }
                            }
                        } ?: skipValue()
                    }
                    endObject()
                }
            }
        } catch (e: Exception) {
            errorMessage = e.message
            e.printStackTrace()
        }

        this
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // A null list leaves Terms out entirely, whereas an empty list writes an empty array.
            if (terms != null) {
                val jsonArray = JSONArray()
                terms?.forEach {
                    jsonArray.put(it.toJSONObject())
                }
                jsonObject.put("Terms", jsonArray)
            }

            jsonObject.put("Message", errorMessage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

}
