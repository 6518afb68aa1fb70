package com.belnovel.mobile.ble

import com.belnovel.mobile.record.Unit
import java.math.BigDecimal
import java.time.Instant
import java.util.EnumSet

/**
 * Unlike blood pressure, the timestamp is required here; sample type and location are always
 * present, while annunciation, meal, insulin and exercise may be null.
 */
class BloodGlucoseMeasurement internal constructor(
    /**
     * The sequence number assigned to this measurement
     */
    val sequenceNumber: Int,

    /**
     * The actual Glucose reading (value) for this record
     */
    val glucose: Float,

    /**
     * The unit of measurement for the glucose
     */
    val unit: Unit.Glucose,

    /**
     * The sample timestamp.
     */
    timestamp: Instant,

    /**
     * Sample Type as given by Glucose device.
     */
    val sampleType: BLEStandard.Glucose.GlucoseSampleType,

    /**
     * Sample Location where sample collected.
     */
    val sampleLocation: BLEStandard.Glucose.GlucoseSampleLocation,

    /**
     * The status annunciation set from the sample, null if not present.
     */
    val statusAnnunciation: EnumSet<BLEStandard.Glucose.StatusAnnunciation>?,

    /**
     * The meal relationship for this sample, null if not present.
     */
    val relationshipToMeal: BLEStandard.Glucose.MealRelationship? = null,

    /**
     * Insulin type used for this sample.
     */
    val insulinType: BLEStandard.Glucose.InsulinType?,

    /**
     * Duration of exercise corresponding to this sample.
     */
    val exerciseDuration: BigDecimal?,

    rawData: ByteArray
) : Measurement(rawData, timestamp)
