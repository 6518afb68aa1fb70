/*
 * Parses and serializes a page of search results. parse streams a JSON object into a new instance
 * holding results, count and any error text, and toJSONObject writes those fields back out.
 * Parsing never throws: a failure leaves whatever was read so far and puts the exception message
 * in errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import edu.alrizo.alrizo.data.model.SearchResult
import org.json.JSONArray
import org.json.JSONObject

data class SearchResponse(
    var results: List<SearchResult>? = null,
    var count: Int = 0
) : BaseJsonResponse<SearchResponse>() {
    /**
     * Inside apply, a bare this is the reader passed to SafeJsonParsing, while results, count and
     * errorMessage resolve to the new SearchResponse from with, which the final this returns.
     */
    override fun parse(jsonReader: JsonReader)  = with(SearchResponse()){
        try {
            jsonReader.apply {
                // Lenient mode is set on the caller's reader and stays on after parse returns.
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
                                "Results" -> {
                                    results = SafeJsonParsing.getJsonObjectList<SearchResult>(this)
                                }
                                "Count" -> count = nextInt()
                                "Message", "UnavailableReason" -> errorMessage = SafeJsonParsing.getString(this)
                                else -> skipValue()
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
            if (results != null) {
                val jsonArray = JSONArray()
                results?.forEach {
                    jsonArray.put(it.toJSONObject())
                }
                jsonObject.put("Results", jsonArray)
            }

            jsonObject.put("Count", count)
            // Message is written for either source key, so UnavailableReason comes back out as
            // Message.
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

}
