/*
 * Describes a content item by key, title, id, nested category and a NATIVE, WEB or UNKNOWN type,
 * converted to and from JSON and parcelable. getObject streams one JSON object into a new
 * instance, handing the category value to Category's own parser; toJSONObject writes the same keys
 * back, storing the type as its id so getFromId can read it again.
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
data class Content(

    var key: String = "",

    var title: String = "",

    var id: String = "",

    var category: Category? = Category(),

    var type: Type = Type.UNKNOWN,
) : JsonObject<Content>(), Parcelable {

    /**
     * Builds a new instance; on a JSON null, or for absent keys, the defaults stay: empty strings,
     * a default Category and Type.UNKNOWN.
     */
    override fun getObject(jsonReader: JsonReader): Content {
        val content = Content()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name: String =
                    if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                when (name) {
                    ID -> content.id =
                        SafeJsonParsing.getString(jsonReader)
                    KEY -> content.key =
                        SafeJsonParsing.getString(jsonReader)
                    TYPE -> content.type = Type.getFromId(
                        SafeJsonParsing.getString(jsonReader))
                    TITLE -> content.title =
                        SafeJsonParsing.getString(jsonReader)
                    // Category's parser must consume exactly this value for the loop to stay on
                    // the next name.
                    CATEGORY -> content.category = Category().getObject(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }
        return content
    }

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            json.put(KEY, key)
            json.put(TITLE, title)
            json.put(ID, id)
            // A null category puts null, which org.json treats as removing the key.
            json.put(CATEGORY, category?.toJSONObject())
            json.put(TYPE, type.id)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return json
    }

    enum class Type(val id: String) {
        NATIVE("NATIVE"), WEB("WEB"), UNKNOWN("UNKNOWN");

        companion object {
            /**
             * Exact, case-sensitive match on id: "WEB" gives WEB, but "web" or any unlisted value
             * gives UNKNOWN.
             */
            internal fun getFromId(id: String): Type {
                return values().find { it.id == id } ?: UNKNOWN
            }
        }
    }

    private companion object {
        private const val KEY = "Key"
        private const val TYPE = "Type"
        private const val TITLE = "Title"
        private const val CATEGORY = "Category"
        private const val ID = "Id"
    }
}
