/*
 * Converts parsed BLE measurements into Biometrics, Diabetes or Weight records and gives them
 * activity IDs. Each branch of toRecord copies the measurement's values onto a new record built
 * from the peripheral, fills originalSource and sourcePeripheral from the metadata's device
 * information map, and sets a timestamp. Most branches then call setDeterministicActivityId, which
 * hashes the metadata identifier with the raw packet, so the same packet yields the same ID. The
 * glucose branch instead builds its ID from the sequence number, and the heart rate branch sets no
 * ID.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothDevice
import android.util.Base64
import com.belnovel.common.ByteUtil
import com.belnovel.common.CryptoHelper
import com.belnovel.mobile.ble.BLEStandard.Glucose.MealRelationship
import com.belnovel.mobile.ble.BLEStandard.Glucose.StatusAnnunciation
import com.belnovel.mobile.record.Biometrics
import com.belnovel.mobile.record.Diabetes
import com.belnovel.mobile.record.Record
import com.belnovel.mobile.record.Weight
import java.math.BigDecimal
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone

/**
 * Maps a parsed BLE measurement to a Belnovel record; any measurement type not listed here throws
 * UnsupportedOperationException.
 */
internal fun <M : Measurement> M.toRecord(
    device: BluetoothDevice,
    peripheral: BluetoothPeripheral,
    metadata: BluetoothControllerMetadata
): Record { when (this) {
    is BloodPressureMeasurement -> {
        return Biometrics(peripheral).also {
            it.systolic = systolic
            it.diastolic = diastolic
            it.restingHeartrate = pulseRate
            it.meanArterialPressure = meanArterialPressure
            // The casts are to a nullable String, so a missing key gives null, but a value of
            // another type throws ClassCastException.
            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?

            if (timestamp != null) {
                // With a device timestamp, utcOffset becomes a fixed-offset time zone for the
                // record. Without an offset, the timestamp is set with no zone.
                utcOffset?.let { offset ->
                    it.setTimestamp(Date.from(timestamp), TimeZone.getTimeZone(ZoneId.ofOffset("", offset)))
                } ?: run {
                    it.setTimestamp(Date.from(timestamp))
                }
                // Only the packet bytes are hashed here, so receiving the same packet again gives
                // the same activity ID.
                setDeterministicActivityId(it, metadata.identifier, rawData)
            } else {
                // With no device timestamp, the record's timestamp is not set here, and the
                // current time is added to the hashed data. Each reception of an identical packet
                // therefore gets a different ID.
                setDeterministicActivityId(it, metadata.identifier, rawData, Instant.now())
            }

            // Microlife blood pressure monitor
            if (peripheral.peripheralID == 35) {
                // Runs after the activity ID above has already been set.
                RxBleMicrolifeBPReadingController.setActivityId(it)
            }
        }
    }

    is BloodGlucoseMeasurement -> {
        return Diabetes(peripheral).also {
            // BigDecimal(String) rejects "NaN" and "Infinity", so NaN maps to zero and infinities
            // map to plus or minus Float.MAX_VALUE. Going through toString keeps the float's short
            // decimal form: 5.6f becomes 5.6, not its exact binary expansion.
            it.setBloodGlucoseWithUnit(
                if (glucose.isNaN()) BigDecimal.ZERO
                else when(glucose) {
                    + Float.POSITIVE_INFINITY -> BigDecimal(Float.MAX_VALUE.toString())
                    Float.NEGATIVE_INFINITY -> BigDecimal(Float.MAX_VALUE.toString()).negate()
                    else -> BigDecimal(glucose.toString())
                },
                unit
            )

            // A null relationshipToMeal leaves the record's meal relationship untouched.
            relationshipToMeal?.let { relationship ->
                it.mealRelationship = when (relationship) {
                    MealRelationship.NONE -> Diabetes.MealRelationship.NONE
                    MealRelationship.BEFORE -> Diabetes.MealRelationship.BEFORE
                    MealRelationship.AFTER -> Diabetes.MealRelationship.AFTER
                    MealRelationship.FASTING -> Diabetes.MealRelationship.FASTING
                    MealRelationship.RANDOM -> Diabetes.MealRelationship.RANDOM
                }
            }

            // HIGH is checked first, so it wins when both flags are set. A null status set gives
            // IN_RANGE.
            it.outOfRange = if (
                (statusAnnunciation?.contains(StatusAnnunciation.SENSOR_RESULT_TOO_HIGH) == true)) {
                Diabetes.OutOfRange.HIGH
            } else if ((statusAnnunciation?.contains(StatusAnnunciation.SENSOR_RESULT_TOO_LOW) == true)) {
                Diabetes.OutOfRange.LOW
            } else Diabetes.OutOfRange.IN_RANGE

            if (this.exerciseDuration != null) it.event = Diabetes.Event.EXERCISE
            // Assigned after the exercise check, so MEDICATION wins when both fields are present.
            if (this.insulinType != null) it.event = Diabetes.Event.MEDICATION

            // Built from the identifier and the sequence number, for example "abc-17", rather than
            // from the raw packet.
            it.hashedActivityId = String.format("%s-%s", metadata.identifier, sequenceNumber)

            // Holds a single hash of "address-sequenceNumber", alongside the new identifier-based
            // ID.
            it.extras["deprecated_activity_ids"] =
                arrayOf(
                    CryptoHelper.generateHashString(String.format("%s-%s", device.address, sequenceNumber))
                )

            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?
            it.timestamp = Date.from(timestamp)
        }
    }

    is BodyTemperatureMeasurement -> {
        return Biometrics(peripheral).also {
            // Temperature, weight, BMI and height below are copied as given, with the unit handed
            // to the record's setter.
            it.setTemperatureWithUnit(temperature, unit)
            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?

            if (timestamp != null) {
                utcOffset?.let { offset ->
                    it.setTimestamp(Date.from(timestamp), TimeZone.getTimeZone(ZoneId.ofOffset("", offset)))
                } ?: run {
                    it.setTimestamp(Date.from(timestamp))
                }
                setDeterministicActivityId(it, metadata.identifier, rawData)
            } else {
                setDeterministicActivityId(it, metadata.identifier, rawData, Instant.now())
            }
        }
    }

    is BodyWeightMeasurement -> {
        return Weight(peripheral).also {
            it.setWeightWithUnit(weight, unit)
            it.bmi = bmi
            it.height = height
            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?

            if (timestamp != null) {
                utcOffset?.let { offset ->
                    it.setTimestamp(Date.from(timestamp), TimeZone.getTimeZone(ZoneId.ofOffset("", offset)))
                } ?: run {
                    it.setTimestamp(Date.from(timestamp))
                }
                setDeterministicActivityId(it, metadata.identifier, rawData)
            } else {
                setDeterministicActivityId(it, metadata.identifier, rawData, Instant.now())
            }
        }
    }

    is OxygenSaturationMeasurement -> {
        return Biometrics(peripheral).also {
            it.spo2 = spo2
            it.restingHeartrate = pulse

            // The plethysmogram goes into extras only when present.
            plethysmogram?.let { pleth ->
                it.extras["plethysmogram"] = pleth
            }

            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?

            if (timestamp != null) {
                utcOffset?.let { offset ->
                    it.setTimestamp(Date.from(timestamp), TimeZone.getTimeZone(ZoneId.ofOffset("", offset)))
                } ?: run {
                    it.setTimestamp(Date.from(timestamp))
                }
                setDeterministicActivityId(it, metadata.identifier, rawData)
            } else {
                setDeterministicActivityId(it, metadata.identifier, rawData, Instant.now())
            }
        }
    }

    is HeartRateMeasurement -> {
        return Biometrics(peripheral).also {
            // The current sample is combined with the additional samples. The median is the
            // element at index count/2 of the sorted list, so with an even count it takes the
            // upper middle value: for 60, 70, 80, 90 it takes index 2, which is 80.
            val samples = additionalSamples + sample
            val median = samples.sortedBy { sample -> sample.value }[samples.count() / 2]

            // Resting heart rate is the current sample, not the median. This branch sets no
            // timestamp and no activity ID.
            it.restingHeartrate = sample.value
            it.maxHeartRate = samples.maxOf { sample -> sample.value }
            it.minHeartRate = samples.minOf { sample -> sample.value }
            it.medianHeartRate = median.value
        }
    }

    is INRMeasurement -> {
        return Biometrics(peripheral).also {
            it.inr = inr
            // The INR timestamp zone is UTC regardless of the device.
            it.setTimestamp(Date.from(timestamp), TimeZone.getTimeZone("UTC"))
            it.originalSource = metadata.deviceInformation["2A29"] as String?
            it.sourcePeripheral = metadata.deviceInformation["2A24"] as String?

            setDeterministicActivityId(it, metadata.identifier, rawData.copyOf(24))
        }
    }
    else -> throw UnsupportedOperationException()

} }

/**
 * When a timestamp is given, its BLEStandard.DateTime encoding is appended to rawData. The bytes
 * are then Base64-encoded without line breaks, combined as "identifier:base64", hashed with
 * SHA-256 over UTF-8, and stored as a hex string in activityID.
 */
@Throws(NoSuchAlgorithmException::class)
private fun setDeterministicActivityId(record: Record, identifier: String, rawData: ByteArray, timestamp: Instant? = null) {
    val base64Data = if (timestamp != null) Base64.encodeToString(rawData.plus(BLEStandard.DateTime.get(
        Date.from(timestamp))), Base64.NO_WRAP)
    else Base64.encodeToString(rawData, Base64.NO_WRAP)

    val data = MessageDigest.getInstance("sha256")
        .digest("$identifier:$base64Data".toByteArray(Charsets.UTF_8))

    record.activityID = ByteUtil.bytesToHexString(data)
}
