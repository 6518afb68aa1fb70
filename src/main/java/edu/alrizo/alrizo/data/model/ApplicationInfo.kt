/*
 * Converts application details between streamed JSON, an org.json object and a Parcelable.
 * getObject fills a new instance from one JSON object, and toJSONObject writes the same five keys
 * back, so output parses back into an equal instance.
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
data class ApplicationInfo(
    var username: String? = null,
    var description: String? = null,
    var id: String? = null,
    var name: String? = null,
    var version: String? = null
): JsonObject<ApplicationInfo>(), Parcelable {

    override fun getObject(jsonReader: JsonReader): ApplicationInfo {
        // Every field defaults to null, and any key absent from the JSON keeps that null.
        val appInfo = ApplicationInfo()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val key = if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.nextName()
                } else {
                    ""
                }
                // Keys are case-sensitive, so "UserName" must match exactly; other keys have their
                // values skipped.
                when (key) {
                    "UserName" -> appInfo.username = SafeJsonParsing.getString(jsonReader)
                    "Description" -> appInfo.description = SafeJsonParsing.getString(jsonReader)
                    "Id" -> appInfo.id = SafeJsonParsing.getString(jsonReader)
                    "Name" -> appInfo.name = SafeJsonParsing.getString(jsonReader)
                    "Version" -> appInfo.version = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            // A JSON null is consumed and produces an all-null instance instead of null.
            jsonReader.nextNull()
        }
        return appInfo
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // org.json drops a key whose value is null, so null fields are omitted from the
            // output.
            jsonObject.put("UserName", this.username)
            jsonObject.put("Description", this.description)
            jsonObject.put("Id", this.id)
            jsonObject.put("Name", this.name)
            jsonObject.put("Version", this.version)
        } catch (e: Exception) {
            // Errors are printed and whatever was already added is returned.
            e.printStackTrace()
        }

        return jsonObject
    }
}
