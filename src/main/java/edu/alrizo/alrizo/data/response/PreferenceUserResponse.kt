/*
 * Converts a user preference and consent payload between JSON and this data class. parse reads
 * fields from a JsonReader into a new instance and turns the AnalyticEnum string into a Switch.
 * toJSONObject writes the same keys back out. Parse failures do not throw; the exception message
 * goes into errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken

import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

data class PreferenceUserResponse(
    var analyticEnum: Switch? = Switch.OFF,
    var consentDialogText: String? = null,
    var showSettingSwitch: Boolean? = false,
    var consentDialogTitle: String? = null) : BaseJsonResponse<PreferenceUserResponse>() {

    /**
     * This fills a new instance rather than this one, so the receiver stays unchanged.
     */
    override fun parse(jsonReader: JsonReader): PreferenceUserResponse {
        val response = PreferenceUserResponse()
        try {
            // A JSON null body returns the defaults: OFF, no texts, switch false.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue()
            } else {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // An empty name matches no case and falls to the else branch, which skips the
                    // value.
                    val name = if (jsonReader.peek() != JsonToken.NULL) {
                        jsonReader.nextName()
                    } else ""
                    when (name) {
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "ShowSettingSwitch" -> response.showSettingSwitch = SafeJsonParsing.getBoolean(jsonReader)
                        "AnalyticEnum" -> response.analyticEnum = Switch.getFromId(SafeJsonParsing.getString(jsonReader))
                        "ConsentDialogText" -> response.consentDialogText = SafeJsonParsing.getString(jsonReader)
                        "ConsentDialogTitle" -> response.consentDialogTitle = SafeJsonParsing.getString(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }
        return response
    }

    enum class Switch(val id: String) {
        ON("ON"),
        OFF("OFF"),
        PROMPT("PROMPT");

        companion object {
            // Unknown ids fall back to OFF
            internal fun getFromId(id: String) = values().find { it.id == id } ?: OFF
        }
    }

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            // JSONObject.put removes the key when the value is null, so null fields are left out.
            json.put("AnalyticEnum", analyticEnum)
            json.put("ShowSettingSwitch", showSettingSwitch)
            json.put("ConsentDialogText", consentDialogText)
            json.put("ConsentDialogTitle", consentDialogTitle)
            json.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
