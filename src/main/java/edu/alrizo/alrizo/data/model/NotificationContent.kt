/*
 * Describes one piece of notification content: an id, a category, text fields and a list of typed
 * image entries. It converts to and from JSON in the same streaming way as Name. getObject hands
 * the nested Category and each Element to their own getObject, so the reader advances through the
 * whole subtree. toJSONObject mirrors this by calling their toJSONObject. The computed properties
 * search images by type id, so they only return values once images has been filled.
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
import java.util.Locale

@Parcelize
data class NotificationContent(
        var id: String? = null,
        var category: Category? = null,
        var name: String? = null,
        var description: String? = null,
        var type: String? = null,
        var images: List<Element>? = null
) : JsonObject<NotificationContent>(), Parcelable {

    /**
     * Picks the first IMAGEGRADIENT entry whose value is present and is not DEFAULT. The value is
     * upper-cased with the English locale so the result does not vary with the device locale; for
     * example "dark" gives "DARK".
     */
    val desiredTextColor: String?
        get() = this.images?.firstOrNull {
            it.type?.id == "IMAGEGRADIENT" && it.value != null && it.value != "DEFAULT"
        }?.value?.uppercase(Locale.ENGLISH)

    /**
     * This value signifies that this content needs to use a non default styled display.
     */
    val shouldUseNonDefaultDisplay: Boolean
        get() = arrayOf(getImage("TODAYCONTENTITEMIMAGEURL"), desiredTextColor).all { !it.isNullOrEmpty() }

    /**
     * Like Name.getObject, this consumes one value: a JSON null yields an empty instance, and
     * unknown keys are skipped.
     */
    override fun getObject(jsonReader: JsonReader): NotificationContent {
        val model = NotificationContent()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

                when (name) {
                    "Id" -> model.id = SafeJsonParsing.getString(jsonReader)
                    "Category" -> model.category = Category().getObject(jsonReader)
                    "Description" -> model.description = SafeJsonParsing.getString(jsonReader)
                    "Name" -> model.name = SafeJsonParsing.getString(jsonReader)
                    "Type" -> model.type = SafeJsonParsing.getString(jsonReader)
                    "Images" -> model.images = if (jsonReader.peek() != JsonToken.NULL) {
                        val items = mutableListOf<Element>()
                        jsonReader.beginArray()
                        if (jsonReader.peek() != JsonToken.NULL) {
                            while (jsonReader.hasNext()) {
                                // Each array entry goes to a new Element, created by reflection,
                                // whose getObject consumes one value; this keeps hasNext aligned.
                                // The reflection call requires Element to have a public
                                // no-argument constructor.
                                items.add(Element::class.java.newInstance().getObject(jsonReader))
                            }
                            jsonReader.endArray()
                        } else {
                            jsonReader.nextNull()
                            while (jsonReader.hasNext()) {
                                items.add(Element::class.java.newInstance().getObject(jsonReader))
                            }
                            jsonReader.endArray()
                        }
                        items
                    } else {
                        jsonReader.nextNull()
                        listOf()
                    }
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return model
    }

    /**
     * Returns the value of the first image whose type id matches [forType].
     */
    fun getImage(forType: String): String? {
        // Gives null when images is null or when no entry has that type. Later entries with the
        // same type are ignored.
        return images?.firstOrNull { it.type?.id == forType }?.value
    }

    override fun toJSONObject(): JSONObject {
        val object_ = JSONObject()

        try {
            object_.put("Id", id)
            // A null category puts null, which removes the Category key.
            object_.put("Category", category?.toJSONObject())
            object_.put("Description", description)
            object_.put("Name", name)
            object_.put("Type", type)

            // Images is written only when it is non-null; an empty list produces an empty JSON
            // array.
            if (images != null) {
                val array = JSONArray()
                images?.forEach { value ->
                    array.put(value.toJSONObject())
                }
                object_.put("Images", array)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return object_
    }
}
