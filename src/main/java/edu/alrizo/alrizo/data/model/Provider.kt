/*
 * Maps a provider's name, photo and id between JSON and a parcelable model. getObject streams a
 * JSON object into a new instance and accepts the name either as a nested object parsed by Name or
 * as a bare string. toJSONObject writes the name back through Name's own toJSONObject. equals and
 * hashCode compare all three fields.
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
data class Provider(
    var name: Name? = null,
    var photo: String? = null,
    var id: String? = null
) : JsonObject<Provider>(), Parcelable {

    /**
     * A JSON null is consumed and gives a Provider with all three fields null.
     */
    override fun getObject(jsonReader: JsonReader): Provider {
        val provider = Provider()

        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()

            while (jsonReader.hasNext()) {
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "Photo" -> provider.photo = SafeJsonParsing.getString(jsonReader)
                    "Name" -> {
                        // The name arrives either as a full object or as a plain string
                        when (jsonReader.peek()) {
                            JsonToken.BEGIN_OBJECT -> {
                                provider.name = Name().getObject(jsonReader)
                            }
                            JsonToken.STRING -> {
                                // A bare string is kept whole as the full name, with no split
                                // into parts.
                                provider.name = Name(fullName = SafeJsonParsing.getString(jsonReader))
                            }
                            else -> provider.name = null
                        }
                    }
                    "Id" -> provider.id = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            jsonReader.nextNull()
        }

        return provider
    }

    /**
     * A null name, photo or id makes org.json drop that key instead of writing a null entry.
     */
    override fun toJSONObject(): JSONObject {
        val data = JSONObject()
        try {
            data.put("Name", name?.toJSONObject())
            data.put("Photo", photo)
            data.put("Id", id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Equality checks name, photo and id in that order, the same fields the data class itself
     * declares.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Provider

        if (name != other.name) return false
        if (photo != other.photo) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the name's hash, or 0 when it is null, then folds in photo and then id with
        // the factor 31; with all fields null the result is 31 * (31 * 0 + 0) + 0 = 0.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (photo?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }
}
