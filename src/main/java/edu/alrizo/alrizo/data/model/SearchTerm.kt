/*
 * Wraps a single search term name and converts it to and from JSON under the key "Name", with
 * Parcelize for passing it between Android components.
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
data class SearchTerm(
    var name: String = ""
) : JsonObject<SearchTerm>(), Parcelable {

    /**
     * Returns a new SearchTerm; a JSON null, or an object without "Name", leaves name as the
     * empty-string default.
     */
    override fun getObject(jsonReader: JsonReader): SearchTerm {
        val result = SearchTerm()
        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
                when (name) {
                    "Name" -> result.name = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return result
    }

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            // name is a non-null String, so "Name" always appears in the output.
            json.put("Name", name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
