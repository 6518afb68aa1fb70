/*
 * Parses a response whose only field of interest is featureFlags, a list of FeatureFlag objects,
 * and turns that list back into a JSONObject. parse fills a new instance, skips every other name
 * and puts any exception's message into errorMessage. toJSONObject builds the array by calling
 * each flag's own toJSONObject.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.data.model.FeatureFlag
import java.util.ArrayList
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class FeatureFlagResponse : BaseJsonResponse<FeatureFlagResponse>() {

    var featureFlags: List<FeatureFlag>? = null

    override fun parse(jsonReader: JsonReader): FeatureFlagResponse {
        val result = FeatureFlagResponse()
        // The list is preset to empty, so a null body, or an object with no featureFlags name,
        // still gives a list rather than null.
        result.featureFlags = ArrayList()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    // The match is case-sensitive and in lower camel case, unlike the capitalised
                    // names the other responses read.
                    if (name == "featureFlags") {
                        result.featureFlags = SafeJsonParsing.getJsonObjectList<FeatureFlag>(jsonReader)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            result.errorMessage= e.message
            e.printStackTrace()
        }
        return result
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // A null list writes no featureFlags name at all.
            if (featureFlags != null) {
                val jsonArray = JSONArray()
                for (i in featureFlags!!.indices) {
                    jsonArray.put(featureFlags!![i].toJSONObject())
                }
                // The array is written as-is, so "featureFlags"
                // is written as an array.
                jsonObject.put("featureFlags", jsonArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
