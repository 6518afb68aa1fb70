package com.belnovel.mobile.ble

import android.bluetooth.BluetoothManager
import org.robolectric.RuntimeEnvironment
import com.belnovel.mobile.Peripheral.PeripheralType
import com.belnovel.mobile.record.Biometrics
import com.belnovel.mobile.record.Diabetes
import com.belnovel.mobile.record.Unit
import java.math.BigDecimal
import java.time.Instant
import java.util.Date
import java.util.EnumSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class V1RecordTransformerTest {
    private val device = RuntimeEnvironment.getApplication()
        .getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:44:55")
    private val metadata = BluetoothControllerMetadata("serial-1", mapOf("2A29" to "Acme", "2A24" to "BP-1"))
    private val time = Instant.parse("2024-03-05T14:07:09Z")

    private fun peripheral(type: PeripheralType) =
        BluetoothPeripheral(7, type, BluetoothPeripheral.Protocol.BluetoothSIG, "Acme", "M1", "1810", "2A35")

    private fun pressure(raw: ByteArray) =
        BloodPressureMeasurement(BigDecimal(120), BigDecimal(80), BigDecimal(72), BigDecimal(93), raw, time)

    @Test
    fun bloodPressureReadingBecomesBiometrics() {
        val record = pressure(byteArrayOf(1, 2, 3)).toRecord(device, peripheral(PeripheralType.BloodPressure), metadata) as Biometrics

        assertEquals(BigDecimal(120), record.systolic)
        assertEquals(BigDecimal(80), record.diastolic)
        assertEquals(BigDecimal(72), record.restingHeartrate)
        assertEquals(BigDecimal(93), record.meanArterialPressure)
        assertEquals(Date.from(time), record.timestamp)
        assertEquals("Acme", record.originalSource)
        assertEquals("BP-1", record.sourcePeripheral)
        assertEquals(7, record.peripheralID)
        // The activity ID is a hash of the identifier and the raw bytes: the same reading gives
        // the same ID, other bytes another.
        val again = pressure(byteArrayOf(1, 2, 3)).toRecord(device, peripheral(PeripheralType.BloodPressure), metadata)
        val other = pressure(byteArrayOf(1, 2, 4)).toRecord(device, peripheral(PeripheralType.BloodPressure), metadata)
        assertEquals(64, record.activityID!!.length)
        assertEquals(record.activityID, again.activityID)
        assertNotEquals(record.activityID, other.activityID)
    }

    @Test
    fun glucoseReadingBecomesDiabetesInMgPerDl() {
        val measurement = BloodGlucoseMeasurement(
            sequenceNumber = 5,
            glucose = 0.0012f,
            unit = Unit.Glucose.KGL,
            timestamp = time,
            sampleType = BLEStandard.Glucose.GlucoseSampleType.CapillaryWholeBlood,
            sampleLocation = BLEStandard.Glucose.GlucoseSampleLocation.Finger,
            statusAnnunciation = EnumSet.of(BLEStandard.Glucose.StatusAnnunciation.SENSOR_RESULT_TOO_HIGH),
            relationshipToMeal = BLEStandard.Glucose.MealRelationship.AFTER,
            insulinType = BLEStandard.Glucose.InsulinType.RAPID_ACTING_INSULIN,
            exerciseDuration = BigDecimal.TEN,
            rawData = byteArrayOf(9)
        )

        val record = measurement.toRecord(device, peripheral(PeripheralType.GlucoseMeter), metadata) as Diabetes

        assertEquals(0, BigDecimal(120).compareTo(record.bloodGlucose))
        assertEquals(Diabetes.MealRelationship.AFTER, record.mealRelationship)
        assertEquals(Diabetes.OutOfRange.HIGH, record.outOfRange)
        assertEquals(Diabetes.Event.MEDICATION, record.event)
        assertEquals("serial-1-5", record.hashedActivityId)
        assertEquals(Date.from(time), record.timestamp)
    }
}
