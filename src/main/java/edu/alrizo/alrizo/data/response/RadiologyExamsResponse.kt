/*
 * Converts a radiology exam payload between a streaming JSON reader and an org.json object. parse
 * reads one top-level object into a fresh instance, filling the paging fields and the exam list,
 * and toJSONObject writes them back under the same keys. Both methods catch exceptions, so callers
 * get a possibly partial object with errorMessage set instead of a throw.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import edu.alrizo.alrizo.data.model.RadiologyExam
import org.json.JSONArray
import org.json.JSONObject

class RadiologyExamsResponse(
    var radiologyExams: List<RadiologyExam>? = null,
    var hasMore: Boolean = false,
    var loadKey: String? = null,
    var oldestDateTime: String? = null
) : BaseJsonResponse<RadiologyExamsResponse?>() {

    /**
     * Returns a new instance rather than filling this one, and a JSON null payload yields all
     * defaults: no exams and hasMore false.
     */
    override fun parse(jsonReader: JsonReader): RadiologyExamsResponse {
        val response = RadiologyExamsResponse()
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue()
            } else {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    when (jsonReader.peek()) {
                        // A null token where a name is expected maps to an empty name, which falls
                        // through to the skipValue branch.
                        JsonToken.NULL -> ""
                        else -> jsonReader.nextName() ?: ""
                    }?.let {
                        when (it) {
                            "HasMore" -> response.hasMore = jsonReader.nextBoolean()
                            "Exams" -> response.radiologyExams = SafeJsonParsing.getJsonObjectList<RadiologyExam>(jsonReader)
                            "OldestDateTime" -> response.oldestDateTime = SafeJsonParsing.getString(jsonReader)
                            "LoadKey" -> response.loadKey = SafeJsonParsing.getString(jsonReader)
                            "Message", "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                            else -> jsonReader.skipValue()
                        }
                    } ?: jsonReader.skipValue()
                }
                jsonReader.endObject()
            }
        } catch (e: Exception) {
            // A read failure keeps the fields parsed so far and records the exception message
            // instead of passing the exception on.
            response.errorMessage = e.message
            e.printStackTrace()
        }
        return response
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("HasMore", hasMore)
            // org.json drops a key whose value is null, so unset strings are absent from the
            // output.
            jsonObject.put("OldestDateTime", oldestDateTime)
            jsonObject.put("LoadKey", loadKey)
            if (radiologyExams != null) {
                val jsonArray = JSONArray()
                radiologyExams?.forEach {
                    jsonArray.put(it.toJSONObject())
                }
                jsonObject.put("Exams", jsonArray)
            }
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

}
