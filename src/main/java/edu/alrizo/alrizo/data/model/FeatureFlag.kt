/*
 * Holds one feature flag read from a JSON object, with its key matched to a known FlagId, and
 * writes it back as JSON; it can also be parcelled. getObject builds and returns a new instance
 * instead of filling the receiver, so it can be called on any default FeatureFlag. toJSONObject
 * writes the same six field names but leaves out id, because getObject derives id from featureKey.
 * isOn and isOff read only the string value.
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
data class FeatureFlag(
    var id: FlagId = FlagId.UNKNOWN,
    var name:String = "",
    var key:String = "",
    var value:String = "",
    var description:String = "",
    var link:String = "",
    var tags:String = "") : JsonObject<FeatureFlag>() ,Parcelable {

    enum class FlagId(val id: String) {
        UNKNOWN("unknown"),
        MVP_EXPERIENCE("release_mobile_patient_mvp-experience"),
        MOBILE_TEST_RESULTS("release_mobile_patient_test-results-experience"),
        WEB_TEST_RESULTS("release_web_patient_test-results-experience"),
        SMART_DEVICE("release_mobile_patient_smartdevice-notifications");

        companion object {
            /**
             * The match ignores case, so "RELEASE_MOBILE_PATIENT_MVP-EXPERIENCE" gives
             * MVP_EXPERIENCE; an empty or unmatched key gives UNKNOWN.
             */
            fun tryParse(id: String): FlagId {
                return FlagId.values().find { it.id.equals(id, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }

    override fun getObject(jsonReader: JsonReader): FeatureFlag {
        val featureFlag = FeatureFlag()
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // A null token where a name is expected becomes "", which falls to the else branch
                // and skips the value.
                when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
                    "featureName" -> featureFlag.name = SafeJsonParsing.getString(jsonReader)
                    "featureKey" -> {
                        val key = SafeJsonParsing.getString(jsonReader)
                        featureFlag.key = key
                        // id is set from the key here, so an unrecognised key is kept as raw text
                        // while id stays UNKNOWN.
                        featureFlag.id = FlagId.tryParse(key)
                    }
                    "featureValue" -> featureFlag.value = SafeJsonParsing.getString(jsonReader)
                    "featureDescription" -> featureFlag.description = SafeJsonParsing.getString(jsonReader)
                    "featureLink" -> featureFlag.link = SafeJsonParsing.getString(jsonReader)
                    "featureTags" -> featureFlag.tags = SafeJsonParsing.getString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
        } else {
            // A JSON null consumes the token and returns a default flag with id UNKNOWN and empty
            // strings.
            jsonReader.nextNull()
        }
        return featureFlag
    }

    /**
     * Only the exact lowercase "true" counts as on; "TRUE", "1" or "" all count as off.
     */
    val isOn: Boolean
        get() = value == "true"

    val isOff: Boolean
        get() = !isOn


    override fun toJSONObject(): JSONObject {
        val jsonObjectContainer = JSONObject()
        try {
            jsonObjectContainer.put("featureName", name)
            jsonObjectContainer.put("featureKey", key)
            jsonObjectContainer.put("featureValue", value)
            jsonObjectContainer.put("featureDescription", description)
            jsonObjectContainer.put("featureLink", link)
            jsonObjectContainer.put("featureTags", tags)
        } catch (e: Exception) {
            // Any exception is only printed, and the object is returned holding whatever fields
            // were put before it.
            e.printStackTrace()
        }
        return jsonObjectContainer
    }
}
