/*
 * Holds a device's identifier, hardware, operating system, token and version strings plus a nested
 * ApplicationInfo, and converts it between a streamed JSON object and an org.json object.
 * getObject walks the object key by key, and toJSONObject writes the same eight keys, so a written
 * object reads back into equal fields. Being Parcelable, it can travel in Android bundles and
 * intents.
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
data class Device(
    var applicationInfo: ApplicationInfo? = null, var id: String? = null,
    var manufacturer: String? = null, var marketingId: String? = null,
    var model: String? = null, var operatingSystem: String? = null,
    var token: String? = null, var version: String? = null
) : JsonObject<Device>(), Parcelable {

    @Throws(Exception::class)
    override fun getObject(jsonReader: JsonReader): Device {
        val device = Device()

        // A JSON null yields a Device with all fields null, and nextNull consumes that token so
        // the caller's reader position stays correct.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return device
        }
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            // Application is handed to ApplicationInfo's own parser, which reads the whole nested
            // value. Unknown keys, or the empty key used when a null appears in name position, are
            // skipped so extra fields do not stop the loop.
            when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                "Application" -> device.applicationInfo = ApplicationInfo().getObject(jsonReader)
                "Id" -> device.id = SafeJsonParsing.getString(jsonReader)
                "Manufacturer" -> device.manufacturer = SafeJsonParsing.getString(jsonReader)
                "MarketingId" -> device.marketingId = SafeJsonParsing.getString(jsonReader)
                "Model" -> device.model = SafeJsonParsing.getString(jsonReader)
                "OperatingSystem" -> device.operatingSystem = SafeJsonParsing.getString(jsonReader)
                "Token" -> device.token = SafeJsonParsing.getString(jsonReader)
                "Version" -> device.version = SafeJsonParsing.getString(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        // endObject consumes the closing brace, so the caller's next read starts after this
        // object.
        jsonReader.endObject()
        return device
    }

    override fun toJSONObject(): JSONObject {
        val deviceJson = JSONObject()
        try {
            // A null applicationInfo, or any null string below, reaches put as null, which
            // Android's JSONObject treats as removing the key, so absent fields are omitted.
            deviceJson.put("Application", if (applicationInfo != null) applicationInfo!!.toJSONObject() else null)
            deviceJson.put("Id", id)
            deviceJson.put("Manufacturer", manufacturer)
            deviceJson.put("MarketingId", marketingId)
            deviceJson.put("Model", model)
            deviceJson.put("OperatingSystem", operatingSystem)
            deviceJson.put("Token", token)
            deviceJson.put("Version", version)
        } catch (e: Exception) {
            // Any exception is printed, and the partly built object is still returned.
            e.printStackTrace()
        }

        return deviceJson
    }
}
