/*
 * Turns one decoded SIG glucose reading into the app's BloodGlucoseMeasurement, taking values from
 * the measurement record and the optional context record.
 */
package com.belnovel.mobile.ble

internal object ReadingToMeasurementMapper: (BLEStandard.Glucose.GlucoseReading) -> BloodGlucoseMeasurement {
    override fun invoke(reading: BLEStandard.Glucose.GlucoseReading): BloodGlucoseMeasurement {
        // The glucose value is force-unwrapped, so a reading without one throws
        // NullPointerException here; when no context record is attached, meal relationship,
        // insulin type and exercise duration are null.
        return BloodGlucoseMeasurement(
            sequenceNumber = reading.sequenceNumber,
            glucose = reading.measurement.glucose!!.toFloat(),
            unit = reading.measurement.unit,

            timestamp = reading.measurement.date.toInstant(),
            sampleType = reading.measurement.glucoseSampleType,
            sampleLocation = reading.measurement.glucoseSampleLocation,
            statusAnnunciation = reading.measurement.statusAnnunciation,
            relationshipToMeal = reading.context?.mealRelationship,
            insulinType = reading.context?.insulinType,
            exerciseDuration = reading.context?.exerciseDuration,

            rawData = reading.measurement.data
        )
    }
}
