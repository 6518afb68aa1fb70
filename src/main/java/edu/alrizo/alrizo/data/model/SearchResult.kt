/*
 * Holds one search hit and converts it between JSON and an object. getObject reads a streaming
 * JsonReader into a new instance, and toJSONObject writes the same capitalized keys back out, so
 * known fields survive a round trip. The nested Category is read and written by Category's own
 * methods, and Parcelize lets the instance pass between Android components.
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
data class SearchResult(
    var id: String? = null,
    var type: String? = null,
    var category: Category? = null,
    var name: String? = null,
    var imageUri: String? = null,
    var definition: String? = null,
    var description: String? = null,
    var highlights: String? = null,
    var score: String? = null
) : JsonObject<SearchResult>(), Parcelable {




    /**
     * Builds and returns a new SearchResult rather than filling this one; keys match
     * case-sensitively, so a key such as "id" goes to skipValue and leaves id null.
     */
    override fun getObject(jsonReader: JsonReader): SearchResult {
        val result = SearchResult()
        // A JSON null is consumed with nextNull so the reader still advances, and the result comes
        // back with every field null.
        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()
            var name: String
            while (jsonReader.hasNext()) {
                name = if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
                when (name) {
                    "Highlights" -> result.highlights = SafeJsonParsing.getString(jsonReader)
                    "ImageUri" -> result.imageUri = SafeJsonParsing.getString(jsonReader)
                    "Description" -> result.description = SafeJsonParsing.getString(jsonReader)
                    "Id" -> result.id = SafeJsonParsing.getString(jsonReader)
                    "Name" -> result.name = SafeJsonParsing.getString(jsonReader)
                    "Type" -> result.type = SafeJsonParsing.getString(jsonReader)
                    "Score" -> result.score = SafeJsonParsing.getString(jsonReader)
                    "Category" -> result.category = Category().getObject(jsonReader)
                    "Definition" -> result.definition = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // endObject leaves the reader just past this object, so a caller can go on to the next
            // value.
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return result
    }

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so null fields, including a null
            // category, are left out of the output.
            json.put("Id",id)
            json.put("Type", type)
            json.put("Category", category?.toJSONObject())
            json.put("Name", name)
            json.put("ImageUri", imageUri)
            json.put("Definition", definition)
            json.put("Description", description)
            json.put("Highlights", highlights)
            json.put("Score", score)

        } catch (e: Exception) {
            // A failed put is only logged, and the object built so far is returned.
            e.printStackTrace()
        }
        return json
    }

}
