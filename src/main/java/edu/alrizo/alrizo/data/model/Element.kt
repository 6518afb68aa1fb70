/*
 * Holds one typed piece of content as a type tag plus an optional string value, and converts it to
 * and from JSON and Parcels. getObject reads "Type" and "Value" from a streaming JsonReader, and
 * toJSONObject writes the same two keys back. Both directions pass the type through Type.id rather
 * than the enum name, so a read followed by a write keeps the wire spelling.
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
data class Element(
        var type: Type = Type.UNKNOWN,
        var value: String? = null) : JsonObject<Element>(), Parcelable {

    /**
     * Each constant carries the exact wire string it is matched against. UNKNOWN takes the default
     * id and is what unrecognised types turn into.
     */
    enum class Type(val id: String = "") {

        QUOTE("QUOTE"),
        TEXT("TEXT"),
        HTML("HTML"),
        SECTION_HEADER("SECTIONHEADER"),
        SECTION_HEADER_JSON("SECTIONHEADERJSON"),
        SUB_HEADER("SUBHEADER"),
        TIP("TIP"),
        AUTHOR("AUTHOR"),
        TITLE("TITLE"),
        BULLET("BULLET"),
        DATE("DATE"),
        URI("URI"),
        VIDEO_REFERENCE_ID("VIDEOREFERENCEID"),
        DAILY_CONTENT_LIST_IMAGE("DAILYCONTENTLISTIMAGE"),
        DAILY_CONTENT_ITEM_IMAGE("DAILYCONTENTITEMIMAGE"),
        DAILY_CONTENT_LIST_IMAGE_URL("DAILYCONTENTLISTIMAGEURL"),
        DAILY_CONTENT_ITEM_IMAGE_URL("DAILYCONTENTITEMIMAGEURL"),
        DESCRIPTION("DESCRIPTION"),
        DEFINITION("DEFINITION"),
        HTML_DOCUMENT("HTMLDOCUMENT"),
        BIO("BIO"),
        IMAGE_GRADIENT("IMAGEGRADIENT"),
        INFOGRAPHIC("INFOGRAPHIC"),
        TODAY_CONTENT_ITEM_IMAGE_URL("TODAYCONTENTITEMIMAGEURL"),

        // For when type is not found
        UNKNOWN();

        companion object {

            // Case-insensitive lookup by id; falls back to UNKNOWN
            fun tryParse(id: String): Type {
                // Walks the constants in declaration order and returns the first match, so
                // "sectionheader" resolves to SECTION_HEADER.
                return values().firstOrNull { value -> value.id.equals(id, ignoreCase = true) }
                        ?: UNKNOWN
            }
        }
    }

    /**
     * Builds and returns a fresh Element; the receiver is only used as a parser and its own fields
     * are neither read nor changed.
     */
    override fun getObject(jsonReader: JsonReader): Element {

        val element = Element()

        // A JSON null in place of the object still consumes the token and yields a default Element
        // with type UNKNOWN and value null.
        if (jsonReader.peek() != JsonToken.NULL) {

            jsonReader.beginObject()
            while (jsonReader.hasNext()) {

                val nextName = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                // Keys other than "Type" and "Value" are skipped so the reader stays positioned on
                // the next name; if a key repeats, the last occurrence wins.
                when (nextName) {
                    "Type" -> element.type = Type.tryParse(SafeJsonParsing.getString(jsonReader))
                    "Value" -> element.value = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return element
    }

    @SuppressWarnings("ComplexMethod")
    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            // This writes Type.id, which getObject matches on; it differs from the enum name for
            // constants such as SECTION_HEADER, whose id is "SECTIONHEADER".
            json.put("Type", type.id)
            // With org.json, putting a null value removes the key, so an Element with no value
            // serialises with only "Type".
            json.put("Value", value)
        } catch (e: Exception) {
            // A failed put is only logged, and the object built so far is still returned.
            e.printStackTrace()
        }
        return json
    }

    override fun toString(): String {
        return "Element(type=$type, value=$value)"
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
}
