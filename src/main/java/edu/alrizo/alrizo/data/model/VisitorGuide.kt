/*
 * Converts a visitor guide, made of a title, a description and a list of Content entries, between
 * JSON and Kotlin and makes it Parcelable. getObject reads the object from a JsonReader and hands
 * each array element to Content's own getObject. toJSONObject asks each Content for its own
 * JSONObject, so nested entries are handled by Content in both directions.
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
data class VisitorGuide(
    var title: String = "",
    var description: String = "",
    var content: List<Content> = emptyList()
) : JsonObject<VisitorGuide>(), Parcelable {
    /**
     * Returns a new instance rather than filling the receiver. A JSON null in place of the object
     * is consumed and leaves title and description empty and content an empty list.
     */
    override fun getObject(jsonReader: JsonReader): VisitorGuide {
        val visitorGuide = VisitorGuide()

        if (jsonReader.peek() !== JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() !== JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }

                when (name) {
                    "Title" -> {
                        visitorGuide.title = SafeJsonParsing.getString(jsonReader)
                    }
                    "Description" -> {
                        visitorGuide.description = SafeJsonParsing.getString(jsonReader)
                    }
                    "Content" -> {
                        // A null Content value is consumed and becomes an empty list, so content
                        // is never null after parsing.
                        visitorGuide.content = if (jsonReader.peek() !== JsonToken.NULL) {
                            val list = arrayListOf<Content>()
                            jsonReader.beginArray()

                            // Only the first element is checked. For [null, {...}] every element
                            // is skipped and content ends up empty, while an array that starts
                            // with an object is parsed element by element.
                            if (jsonReader.peek() !== JsonToken.NULL) {
                                while (jsonReader.hasNext()) {
                                    // newInstance reflectively calls Content's no-argument
                                    // constructor. That blank instance only serves as the parser,
                                    // and its getObject result is what goes into the list.
                                    list.add(Content::class.java.newInstance().getObject(jsonReader))
                                }
                                jsonReader.endArray()
                            } else {
                                while (jsonReader.hasNext()) jsonReader.skipValue()
                                jsonReader.endArray()
                            }
                            list
                        } else {
                            jsonReader.nextNull()
                            emptyList()
                        }
                    }
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return visitorGuide
    }

    override fun toJSONObject(): JSONObject {
        val obj = JSONObject()
        try {
            obj.put("Title", title)
            obj.put("Description", description)

            // Content items are put into the array through their own toJSONObject,
            // so each one is written as a JSON object.
            val jsonArray = JSONArray()
            for (i in content) {
                jsonArray.put(i.toJSONObject())
            }

            obj.put("Content", jsonArray)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return obj
    }
}
