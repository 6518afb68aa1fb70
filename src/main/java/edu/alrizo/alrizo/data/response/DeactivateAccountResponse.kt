/*
 * Maps the deactivate-account payload, three optional strings named PhoneNumber, Title and Html,
 * one-to-one between JSON names and properties. parse streams them from a JsonReader into a new
 * instance and stores any exception's message in errorMessage; toJSONObject writes the same three
 * names back.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class DeactivateAccountResponse(
        var phoneNumber: String? = null,
        var title: String? = null,
        var html: String? = null
) : BaseJsonResponse<DeactivateAccountResponse>() {

    override fun parse(jsonReader: JsonReader): DeactivateAccountResponse {
        val result = DeactivateAccountResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // Names not matched below, including the empty fallback name, have their value
                    // skipped, so the next hasNext call sees the following name.
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "PhoneNumber" -> result.phoneNumber = SafeJsonParsing.getString(jsonReader)
                        "Title" -> result.title = SafeJsonParsing.getString(jsonReader)
                        "Html" -> result.html = SafeJsonParsing.getString(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                // A JSON null in place of the object is consumed, and an all-null instance is
                // returned.
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            result.errorMessage = e.message
            e.printStackTrace()
        }
        return result
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // With Android's JSONObject, putting a null value removes that name, so unset fields
            // are left out rather than written as null.
            jsonObject.put("PhoneNumber", phoneNumber)
            jsonObject.put("Title", title)
            jsonObject.put("Html", html)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
