/*
 * Reads a top-level JSON array of key/value string pairs into a list and writes it back as an
 * object holding a "stringValues" array. Each element is built through reflection on
 * KeyValueStringString and filled by its own getObject from the shared reader. Exceptions are
 * caught and stored as errorMessage on the returned instance.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.KeyValueStringString
import mayo.mobile.cyclone.converter.json.JsonObject
import org.json.JSONArray
import org.json.JSONObject

data class StringValuesResponse(
        var stringValues: List<KeyValueStringString>? = null
) : BaseJsonResponse<StringValuesResponse>() {

    override fun parse(jsonReader: JsonReader): StringValuesResponse {
        val response = StringValuesResponse()

        try {
            jsonReader.isLenient = true
            if (jsonReader.peek() === JsonToken.NULL) {
                jsonReader.nextNull()
                // A null body yields an empty list, not null, so it can be told apart from a
                // failed parse.
                response.stringValues = emptyList()
            } else {
                val stringValues = ArrayList<KeyValueStringString>()
                jsonReader.beginArray()
                // An array whose first element is null is skipped to its end and read as
                // empty.
                if (jsonReader.peek() === JsonToken.NULL) {
                    while (jsonReader.hasNext()) jsonReader.skipValue()
                    jsonReader.endArray()
                } else {
                    while (jsonReader.hasNext()) {
                        // newInstance needs an accessible no-argument constructor. If it or
                        // getObject throws, the catch runs before the list is assigned below, so
                        // stringValues stays null and elements already read are dropped.
                        stringValues.add((KeyValueStringString::class.java.newInstance() as JsonObject<*>).getObject(jsonReader) as KeyValueStringString)
                    }

                    jsonReader.endArray()
                }
                response.stringValues = stringValues
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }

        return response
    }

    override fun toJSONObject(): JSONObject {
        val returnObject = JSONObject()

        try {
            stringValues?.let {
                val jsonArray = JSONArray()
                for (stringValue in it) {
                    jsonArray.put(stringValue.toJSONObject())
                }

                // The array is stored under the property's own name.
                returnObject.put("stringValues", jsonArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return returnObject
    }
}
