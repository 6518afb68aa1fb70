/*
 * Reads the patient home JSON object into a section list, three single sections and an error
 * message, and writes them back under the same key names. Each nested value goes to the Section,
 * AppointmentsSection or SafeJsonParsing reader in whatever order its key arrives. If parsing
 * fails midway, the values read so far are kept and the exception message is recorded in
 * errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.data.model.AppointmentsSection
import edu.alrizo.alrizo.data.model.Section

import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
data class PatientHomeResponse(
    var sections: List<Section>? = null,
    var actions: Section? = null,
    var favorites: Section? = null,
    var appointments: AppointmentsSection? = null
) : BaseJsonResponse<PatientHomeResponse>() {
    /**
     * Builds a new instance instead of filling the receiver; a JSON null value returns that
     * instance empty.
     */
    override fun parse(jsonReader: JsonReader): PatientHomeResponse {
        val patientHomeResponse = PatientHomeResponse()
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue()
                return patientHomeResponse
            }
            
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName()
                else "") {
                    "Sections" -> patientHomeResponse.sections = SafeJsonParsing.getJsonObjectList<Section>(jsonReader)
                    "ActionsMenu" -> patientHomeResponse.actions = Section().getObject(jsonReader)
                    "Favorites" -> patientHomeResponse.favorites = Section().getObject(jsonReader)
                    "Appointments" -> patientHomeResponse.appointments = AppointmentsSection().getObject(jsonReader)
                    "Message" -> patientHomeResponse.errorMessage = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // endObject consumes the closing brace so the caller's reader is positioned after this
            // object.
            jsonReader.endObject()
        } catch (error: Exception) {
            patientHomeResponse.errorMessage = error.message
            error.printStackTrace()
        }
        return patientHomeResponse
    }

    override fun toJSONObject(): JSONObject {
        val patientHomeObject = JSONObject()
        try {
            // A null list leaves the key out entirely, while an empty list is written as an empty
            // array.
            if (sections != null) {
                val sectionsArray = JSONArray()
                for (section in sections!!) {
                    sectionsArray.put(section.toJSONObject())
                }
                patientHomeObject.put("Sections", sectionsArray)
            }
            // org.json's put removes the key when the value is null, so absent sections and a null
            // errorMessage are omitted rather than written as JSON null.
            patientHomeObject.put("ActionsMenu", actions?.toJSONObject())
            patientHomeObject.put("Favorites", favorites?.toJSONObject())
            patientHomeObject.put("Appointments", appointments?.toJSONObject())
            patientHomeObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return patientHomeObject
    }
}
