/*
 * Holds one response of appointments plus paging and status fields, and converts it to and from
 * JSON. parse reads a streaming JsonReader object into a new instance, mapping known keys onto
 * fields and skipping the rest. toJSONObject writes the fields back under the same key names.
 * FastPassOffers turns the offer string into a fixed state. Exceptions in either direction are
 * caught and printed, and parse also copies the exception's message into errorMessage.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.Appointment
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

public data class AppointmentsResponse(
    public var appointments: List<Appointment>? = null,
    public var fastPassOffers: FastPassOffers = FastPassOffers.NONE,
    public var hasMore: Boolean = false,
    public var loadKey: String? = null,
    public var oldestDateTime: String? = null,
    public var additionalInformation: String = "",
    public var disabledFeatures: List<String>? = null
) : BaseJsonResponse<AppointmentsResponse>() {
    public override fun parse(jsonReader: JsonReader): AppointmentsResponse {
        // Results go into a new instance, so the fields of the receiver are never changed by
        // parse.
        val apv = AppointmentsResponse()
        try {
            when (jsonReader.peek()) {
                // A top-level JSON null yields an instance that keeps every default, including a
                // null appointments list.
                JsonToken.NULL -> jsonReader.skipValue()
                else -> {
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        // An empty name matches no key, so that entry falls through to skipValue
                        // like any unrecognised key.
                        when (if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else "") {
                            "Appointments" -> {
                                apv.appointments = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getJsonObjectList<edu.alrizo.alrizo.data.model.Appointment>(jsonReader)
                                continue
                            }
                            "FastPassOffers" -> {
                                // A missing or null offer string maps to NONE, whose id is null.
                                apv.fastPassOffers = FastPassOffers.getFromId(mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader))
                                continue
                            }
                            "DisabledFeatures" -> {
                                apv.disabledFeatures = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getStringList(jsonReader)
                                continue
                            }
                            "HasMore" -> {
                                // nextBoolean throws on a non-boolean value, which ends the loop
                                // through the catch below; fields read before that point stay set.
                                apv.hasMore = jsonReader.nextBoolean()
                                continue
                            }
                            "OldestDateTime" -> {
                                apv.oldestDateTime = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader)
                                continue
                            }
                            "LoadKey" -> {
                                apv.loadKey = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader)
                                continue
                            }
                            "AdditionalInformation" -> {
                                apv.additionalInformation = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader)
                                continue
                            }
                            "Message" -> {
                                // Both "Message" and "UnavailableReason" fill errorMessage, so
                                // whichever of them comes later in the object wins.
                                apv.errorMessage = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader)
                                continue
                            }
                            "UnavailableReason" -> {
                                apv.errorMessage = mayo.mobile.cyclone.converter.json.SafeJsonParsing.getString(jsonReader)
                                continue
                            }
                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                }
            }
        } catch (e: Exception) {
            // The caller gets a partly filled instance, and errorMessage now holds the exception
            // text instead of any server message already read.
            apv.errorMessage = e.message
            e.printStackTrace()
        }
        return apv
    }

    public override fun toJSONObject(): JSONObject {
        val result = JSONObject()
        try {
            // A null list leaves its key out, while an empty list is written as an empty array.
            appointments?.run {
                val appointmentsArray = JSONArray()
                for (appointment in this) {
                    appointmentsArray.put(appointment.toJSONObject())
                }
                result.put("Appointments", appointmentsArray)
            }
            disabledFeatures?.run {
                val disabledFeaturesArray = JSONArray()
                for (feature in this) {
                    disabledFeaturesArray.put(feature)
                }
                result.put("DisabledFeatures", disabledFeaturesArray)
            }
            // JSONObject.put with a null value removes the key, so NONE, and null oldestDateTime,
            // loadKey or errorMessage, are left out of the output.
            result.put("FastPassOffers", fastPassOffers.id)
            result.put("HasMore", hasMore)
            result.put("OldestDateTime", oldestDateTime)
            result.put("LoadKey", loadKey)
            result.put("AdditionalInformation", additionalInformation)
            // A value that came in as "UnavailableReason" is written back as "Message".
            result.put("Message", errorMessage)
        } catch (e: Exception) {
            // After a failure, the keys already put stay in the returned object.
            e.printStackTrace()
        }
        return result
    }

    public enum class FastPassOffers(val id: String?) {
        ACTIVE("ACTIVE"), EXPIRED("EXPIRED"), NONE(null);
        internal companion object {
            // Unknown ids fall back to NONE
            internal fun getFromId(id: String?): FastPassOffers {
                // The scan compares ids with ==, so a null id matches NONE.
                for (offer in values()) {
                    if (offer.id == id) {
                        return offer
                    }
                }
                return NONE
            }
        }
    }
}
