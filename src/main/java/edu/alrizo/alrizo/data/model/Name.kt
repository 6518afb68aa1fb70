/*
 * Holds the parts of a person's name as nullable strings, reads them from a JSON object with a
 * streaming reader and writes them back into a JSONObject. getObject builds and returns a fresh
 * instance instead of filling the receiver, so callers must use its return value. Both directions
 * use the same PascalCase keys. Because it is Parcelable, the whole object can also be passed
 * between Android components.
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
data class Name(
        var alphaName: String? = null,
        var firstName: String? = null,
        var formattedName: String? = null,
        var fullName: String? = null,
        var lastName: String? = null,
        var middleName: String? = null,
        var suffix: String? = null,
        var title: String? = null,
        var initials: String? = null

) : JsonObject<Name>(), Parcelable {

    /**
     * Consumes exactly one JSON value from the reader. An object is walked key by key and then
     * closed. A JSON null is consumed and yields a Name whose fields are all null. Keys not listed
     * below are skipped, so unknown fields in the payload do not leave the reader out of step.
     */
    override fun getObject(jsonReader: JsonReader): Name {
        val model = Name()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                // An empty name matches no branch, so its value falls through to skipValue.
                val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""

                when (name) {
                    "Suffix" -> model.suffix = SafeJsonParsing.getString(jsonReader)
                    "LastName" -> model.lastName = SafeJsonParsing.getString(jsonReader)
                    "FormattedName" -> model.formattedName = SafeJsonParsing.getString(jsonReader)
                    "Title" -> model.title = SafeJsonParsing.getString(jsonReader)
                    "Initials" -> model.initials = SafeJsonParsing.getString(jsonReader)
                    "MiddleName" -> model.middleName = SafeJsonParsing.getString(jsonReader)
                    "FullName" -> model.fullName = SafeJsonParsing.getString(jsonReader)
                    "AlphaName" -> model.alphaName = SafeJsonParsing.getString(jsonReader)
                    "FirstName" -> model.firstName = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // endObject has to follow the loop so that an enclosing parser resumes right after
            // this object.
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return model
    }

    /**
     * A property that is null leaves its key out, because org.json's put removes the entry when
     * given null. Any exception is printed, and the partly filled object is still returned.
     */
    override fun toJSONObject(): JSONObject {
        val object_ = JSONObject()

        try {
            object_.put("AlphaName", alphaName)
            object_.put("FirstName", firstName)
            object_.put("FormattedName", formattedName)
            object_.put("FullName", fullName)
            object_.put("LastName", lastName)
            object_.put("LastName", lastName)
            object_.put("MiddleName", middleName)
            object_.put("Suffix", suffix)
            object_.put("Title", title)
            object_.put("Initials", initials)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return object_
    }
}
