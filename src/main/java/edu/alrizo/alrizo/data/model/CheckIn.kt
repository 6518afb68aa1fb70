/*
 * Holds an appointment check-in state and converts it to and from JSON, with numeric codes mapped
 * onto three nested enums. getObject streams a JSON object into a fresh CheckIn, turning each code
 * string into an Int and then into an enum through getFromId, which falls back to a default on
 * unknown ids. toJSONObject writes the enums back as their ids and the date with the same
 * formatter used when reading, so getObject can parse its output again.
 */
package edu.alrizo.alrizo.data.model

import android.annotation.SuppressLint
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.DateTime

import java.util.Date

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

@Parcelize
class CheckIn(var barcode: String? = null,
              var dateAvailable: Date? = null,
              var status: String = "Not offered",
              var statusCode: Status = Status.NOT_OFFERED,
              var isUserInitiatedArrivalAllowed: Boolean = false,
              var isBeingMonitored: Boolean = false,
              var arrivalStatus: ArrivalStatus = ArrivalStatus.NOT_ARRIVED,
              var helloPatientStatus: HelloPatientStatus = HelloPatientStatus.NOT_ATTEMPTED,
              var nextStepInstructions: String? = null) : JsonObject<CheckIn>(), Parcelable {

	@SuppressLint("BinaryOperationInTimber")
	override fun getObject(jsonReader: JsonReader): CheckIn {
		val checkIn = CheckIn()
		if (jsonReader.peek() === JsonToken.NULL) {
			jsonReader.nextNull()
		} else {
			jsonReader.beginObject()
			while (jsonReader.hasNext()) {
				val name = if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
				when (name) {
					"StatusCode" -> {
						// A missing or non-numeric code becomes 1, and an id with no matching
						// entry also yields NOT_OFFERED; for example "9" maps to NOT_OFFERED.
						checkIn.statusCode = Status.getFromId(SafeJsonParsing.getString(jsonReader).toIntOrNull() ?: 1)
					}
					"Status" -> {
						checkIn.status = SafeJsonParsing.getString(jsonReader)
					}
					"PatientNextStepInstructions" -> {
						checkIn.nextStepInstructions = SafeJsonParsing.getString(jsonReader)
					}
					"IsUserInitiatedArrivalAllowed" -> {
						// Read with nextBoolean rather than SafeJsonParsing, so this key expects a
						// literal JSON true or false token.
						checkIn.isUserInitiatedArrivalAllowed =
							jsonReader.nextBoolean()
					}
					"HelloPatientStatus" -> {
						checkIn.helloPatientStatus =
							HelloPatientStatus.getFromId(SafeJsonParsing.getString(jsonReader)
								.toIntOrNull() ?: 0)
					}
					"ArrivalStatus" -> {
						checkIn.arrivalStatus =
							ArrivalStatus.getFromId(SafeJsonParsing.getString(jsonReader).toIntOrNull() ?: 0)
					}
					"Barcode" -> {
						checkIn.barcode = SafeJsonParsing.getString(jsonReader)
					}
					"DateAvailable" -> {
						// Parsed with standardToDayFormatter, the same formatter toJSONObject
						// uses, so a written date reads back the same way.
						checkIn.dateAvailable =
							SafeJsonParsing.getDate(jsonReader, DateTime.standardToDayFormatter)
					}
					else -> {
						jsonReader.skipValue()
					}
				}
			}
			jsonReader.endObject()
		}
		return checkIn
	}

	override fun toJSONObject(): JSONObject {
		val jsonObject = JSONObject()
		try {
			// With org.json, putting a null value removes the key, so a null barcode or null
			// instructions are left out of the output.
			jsonObject.put("Barcode", barcode)
			jsonObject.put("DateAvailable",
							DateTime.convertDateToString(dateAvailable, DateTime.standardToDayFormatter))
			jsonObject.put("Status", status)
			jsonObject.put("StatusCode", statusCode.id)
			jsonObject.put("IsUserInitiatedArrivalAllowed", isUserInitiatedArrivalAllowed)
			jsonObject.put("ArrivalStatus", arrivalStatus.id)
			jsonObject.put("HelloPatientStatus", helloPatientStatus.id)
			jsonObject.put("PatientNextStepInstructions", nextStepInstructions)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return jsonObject
	}


	enum class Status(val id: Int) {
		NOT_OFFERED(1),
		NOT_YET_AVAILABLE(2),
		NOT_STARTED(3),
		IN_PROGRESS(4),
		COMPLETED(5);

		companion object {
			/**
			 * Linear search over all five entries; ids outside 1 to 5 return NOT_OFFERED, matching
			 * the constructor default.
			 */
			internal fun getFromId(id: Int): Status {
				for (status in values()) {
					if (status.id == id) { return status }
				}
				return NOT_OFFERED
			}
		}
	}

	enum class HelloPatientStatus(val id: Int) {
		NOT_ATTEMPTED(0),
		GEOLOCATION(1),
		BLUETOOTH(2),
		LOCATION_LESS(3),
		SMS_ARRIVAL_ATTEMPTED(4),
		KIOSK_SIGN_IN(5),
		KIOSK_CHECK_IN(6),
		LOCATIONLESS_SELF_ARRIVAL_WITH_DEMO_AUTH(7);

		companion object {
			/**
			 * Ids outside 0 to 7 fall back to NOT_ATTEMPTED, the same value used when the JSON
			 * field is missing.
			 */
			internal fun getFromId(id: Int): HelloPatientStatus {
				for (status in values()) {
					if (status.id == id) { return status }
				}
				return NOT_ATTEMPTED
			}
		}
	}

	enum class ArrivalStatus(val id: Int) {
		NOT_ARRIVED(0),
		SIGNED_IN(1),
		CHECKED_IN(2);

		companion object {
			internal fun getFromId(id: Int): ArrivalStatus {
				for (status in values()) {
					if (status.id == id) { return status }
				}
				return NOT_ARRIVED
			}
		}
	}
}
