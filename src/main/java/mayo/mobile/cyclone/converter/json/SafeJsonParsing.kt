/*
 * Reads single JSON values from an Android JsonReader and replaces a JSON null with a default:
 * false, null, an empty string or an empty list. Each helper peeks first and consumes a null with
 * nextNull, so the reader ends up past the value. The list helpers open and close the array
 * themselves. Object elements are built by reflection, and each new instance reads its own element
 * through getObject.
 */
package mayo.mobile.cyclone.converter.json

import android.util.JsonReader
import android.util.JsonToken

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

abstract class SafeJsonParsing {
    companion object {
        @Throws(IOException::class)
        fun getBoolean(jsonReader: JsonReader): Boolean {
            val jsonToken = jsonReader.peek()
            if (jsonToken === JsonToken.NULL) {
                jsonReader.nextNull()
                return false
            }
            return jsonReader.nextBoolean()
        }

        @Throws(IOException::class)
        fun getDate(jsonReader: JsonReader, dateFormat: SimpleDateFormat): Date? {
            val jsonToken = jsonReader.peek()
            if (jsonToken === JsonToken.NULL) {
                jsonReader.nextNull()
                return null
            }
            val value = jsonReader.nextString()
            // Text that the formatter cannot parse also gives null, through DateTime.
            return DateTime.convertStringToDate(value, dateFormat)
        }

        @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
        inline fun <reified T : JsonObject<T>> getJsonObjectList(jsonReader: JsonReader): List<T> {
            var jsonToken = jsonReader.peek()
            if (jsonToken === JsonToken.NULL) {
                jsonReader.nextNull()
                return emptyList()
            }
            val list: MutableList<T> = ArrayList()
            jsonReader.beginArray()
            jsonToken = jsonReader.peek()
            // A null first element ends the read: the rest of the array is skipped.
            if (jsonToken === JsonToken.NULL) {
                // Skipping every remaining element before endArray leaves the reader in step for
                // the caller's next field.
                while (jsonReader.hasNext()) jsonReader.skipValue()
                jsonReader.endArray()
                return list
            }
            while (jsonReader.hasNext()) {
                // getObject must consume exactly one element per call, otherwise hasNext never
                // turns false.
                list.add(T::class.java.newInstance().getObject(jsonReader))
            }
            jsonReader.endArray()
            return list
        }

        @Throws(IOException::class)
        fun getString(jsonReader: JsonReader): String {
            val jsonToken = jsonReader.peek()
            if (jsonToken === JsonToken.NULL) {
                jsonReader.nextNull()
                return ""
            }
            return jsonReader.nextString()
        }

        @Throws(IOException::class)
        fun getStringList(jsonReader: JsonReader): List<String> {
            var jsonToken = jsonReader.peek()
            if (jsonToken === JsonToken.NULL) {
                jsonReader.nextNull()
                return emptyList()
            }
            val list: MutableList<String> = ArrayList()
            jsonReader.beginArray()
            jsonToken = jsonReader.peek()
            // Same rule as the object list: an array led by a null element reads as empty.
            if (jsonToken === JsonToken.NULL) {
                while (jsonReader.hasNext()) jsonReader.skipValue()
                jsonReader.endArray()
                return list
            }
            while (jsonReader.hasNext()) {
                // A number element comes back as its text. A null element after the first one
                // makes nextString throw.
                list.add(jsonReader.nextString())
            }
            jsonReader.endArray()
            return list
        }
    }
}
