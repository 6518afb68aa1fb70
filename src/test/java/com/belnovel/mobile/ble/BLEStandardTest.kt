package com.belnovel.mobile.ble

import com.belnovel.mobile.record.Unit
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BLEStandardTest {
    // 2024-03-05 14:07:09 as a Bluetooth DateTime
    private val dateTime = byteArrayOf(0xE8.toByte(), 0x07, 0x03, 0x05, 0x0E, 0x07, 0x09)

    private fun localTime(): Calendar = Calendar.getInstance().apply {
        set(2024, Calendar.MARCH, 5, 14, 7, 9)
        set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun bloodPressureBytesBecomeTheirValues() {
        // flags: timestamp and pulse present, mmHg; 120/80 MAP 93, pulse 72 (SFLOATs)
        val bytes = byteArrayOf(0x06, 0x78, 0x00, 0x50, 0x00, 0x5D, 0x00) + dateTime + byteArrayOf(0x48, 0x00)

        val parsed = BytesToPressureMeasurement(bytes)
        assertTrue(ValidPressureFilter(parsed))
        val measurement = PressureMeasurementMapper(parsed)

        assertEquals(0, BigDecimal(120).compareTo(measurement.systolic))
        assertEquals(0, BigDecimal(80).compareTo(measurement.diastolic))
        assertEquals(0, BigDecimal(93).compareTo(measurement.meanArterialPressure))
        assertEquals(0, BigDecimal(72).compareTo(measurement.pulseRate))
        assertEquals(localTime().toInstant(), measurement.timestamp)
    }

    @Test
    fun bloodPressureInKilopascalsIsConvertedToMmHg() {
        // 16.0 / 10.0 / 12.0 kPa (mantissa 160, 100, 120 with exponent -1), no timestamp
        val bytes = byteArrayOf(0x01, 0xA0.toByte(), 0xF0.toByte(), 0x64, 0xF0.toByte(), 0x78, 0xF0.toByte())

        val measurement = BLEStandard.BloodPressureService.Measurement(bytes)

        assertEquals(0, BigDecimal("120.009872").compareTo(measurement.systolic))
        assertEquals(0, BigDecimal("75.00617").compareTo(measurement.diastolic))
        assertFalse(measurement.hasTimestamp())
    }

    @Test
    fun glucoseBytesAndContextBecomeTheirValues() {
        // flags: concentration (kg/L) and sample present, context follows; sequence 5;
        // 0.0012 kg/L (mantissa 120, exponent -5); capillary whole blood from a finger
        val bytes = byteArrayOf(0x12, 0x05, 0x00) + dateTime + byteArrayOf(0x78, 0xB0.toByte(), 0x11)
        // context of sequence 5: meal relationship "before meal"
        val contextBytes = byteArrayOf(0x02, 0x05, 0x00, 0x01)

        val context = BLEStandard.Glucose.MeasurementContext().also { BLEStandard.Glucose.MeasurementContext.parse(contextBytes, it) }
        val reading = BLEStandard.Glucose.GlucoseReading(BLEStandard.Glucose.Measurement(bytes), context)
        assertTrue(ValidReadingFilter(reading))
        val measurement = ReadingToMeasurementMapper(reading)

        assertEquals(5, measurement.sequenceNumber)
        assertEquals(0.0012f, measurement.glucose, 1e-7f)
        assertEquals(Unit.Glucose.KGL, measurement.unit)
        assertEquals(BLEStandard.Glucose.GlucoseSampleType.CapillaryWholeBlood, measurement.sampleType)
        assertEquals(BLEStandard.Glucose.GlucoseSampleLocation.Finger, measurement.sampleLocation)
        assertEquals(BLEStandard.Glucose.MealRelationship.BEFORE, measurement.relationshipToMeal)
        assertEquals(localTime().toInstant(), measurement.timestamp)
    }

    @Test
    fun glucoseReadingAwaitingItsContextIsInvalid() {
        val bytes = byteArrayOf(0x12, 0x05, 0x00) + dateTime + byteArrayOf(0x78, 0xB0.toByte(), 0x11)
        val otherContext = BLEStandard.Glucose.MeasurementContext().also {
            BLEStandard.Glucose.MeasurementContext.parse(byteArrayOf(0x02, 0x06, 0x00, 0x01), it)
        }

        assertFalse(BLEStandard.Glucose.GlucoseReading(BLEStandard.Glucose.Measurement(bytes), null).isValid)
        assertFalse(BLEStandard.Glucose.GlucoseReading(BLEStandard.Glucose.Measurement(bytes), otherContext).isValid)
    }

    @Test
    fun pulseOximeterFlagsComeFromTheFirstByte() {
        // flags: timestamp present; SpO2 98 %, pulse 72 (SFLOATs)
        val bytes = byteArrayOf(0x01, 0x62, 0x00, 0x48, 0x00) + dateTime

        val measurement = BLEStandard.PulseOximeter.Measurement(bytes)

        assertEquals(0, BigDecimal(98).compareTo(measurement.measurement))
        assertEquals(0, BigDecimal(72).compareTo(measurement.pulse))
        assertEquals(localTime().time, measurement.timestamp)
    }

    @Test
    fun glucoseWithATimeOffsetButNoBaseTimeKeepsItsValueAndSample() {
        // flags: time offset and concentration present; no base time (zeros), offset 60 min;
        // 0.0012 kg/L; capillary whole blood, location not available
        val bytes = byteArrayOf(0x03, 0x05, 0x00) + ByteArray(7) + byteArrayOf(0x3C, 0x00, 0x78, 0xB0.toByte(), 0xF1.toByte())

        val measurement = BLEStandard.Glucose.Measurement(bytes)

        assertEquals(0.0012f, measurement.glucose!!, 1e-7f)
        assertEquals(BLEStandard.Glucose.GlucoseSampleType.CapillaryWholeBlood, measurement.glucoseSampleType)
        assertEquals(BLEStandard.Glucose.GlucoseSampleLocation.NotAvailable, measurement.glucoseSampleLocation)
    }

    @Test
    fun thermometerRoundsOnceAndANaNReadingIsInvalid() {
        // Celsius, 36.449 (mantissa 36449, exponent -3) rounds to 36.4
        val reading = BLEStandard.HealthThermometer.Measurement(byteArrayOf(0x00, 0x61, 0x8E.toByte(), 0x00, 0xFD.toByte()))
        assertEquals(BigDecimal("36.4"), reading.temperature)
        assertTrue(reading.isValid)

        // FLOAT NaN (0x007FFFFF): no value
        assertFalse(BLEStandard.HealthThermometer.Measurement(byteArrayOf(0x00, 0xFF.toByte(), 0xFF.toByte(), 0x7F, 0x00)).isValid)
    }

    @Test
    fun anInfiniteSfloatParsesUnderAGermanLocale() {
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // pulse +INFINITY (0x07FE)
            val measurement = BLEStandard.PulseOximeter.Measurement(byteArrayOf(0x00, 0x62, 0x00, 0xFE.toByte(), 0x07))
            assertEquals(Float.MAX_VALUE, measurement.pulse.toFloat())
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun microlifeRecordsAreReadWhenTheSavedAnchorIsBeyondThem() {
        // header, data index, padding up to byte 33, one record (120/80, pulse 72,
        // 2024-03-05 14:07), checksum; the saved anchor 5 is past the one record the meter holds
        val record = byteArrayOf(0x78, 0x50, 0x48, 0xC5.toByte(), 0x0E, 0x07, 0x18)
        val bytes = ByteArray(33) + record + byteArrayOf(0x00)

        val response = RxBleMicrolifeBPReadingController.parseMeasurements(bytes, 5)

        assertEquals(1, response.measurementData.size)
        assertEquals(120, response.measurementData[0].systolic)
    }
}
