package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.ByteUtil
import io.reactivex.Completable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID

/**
 * @suppress
 */
private const val CUSTOM_SERVICE_WRITE_OP_CODE: Byte = (-64).toByte()

/**
 * @suppress
 */
private const val CUSTOM_SERVICE_WRITE_OPERATOR: Byte = 3.toByte()

/**
 * @suppress
 */
private const val CUSTOM_SERVICE_WRITE_OPERAND: Byte = 1.toByte()

/**
 * @suppress
 */
private const val CUSTOM_SERVICE_WRITE_NULL: Byte = 0.toByte()

/**
 * Custom service UUIDs of ReliOn Glucose readers
 */
const val CUSTOM_SERVICE_V1 = "0000FFF0-0000-1000-8000-00805F9B34FB"

/**
 * Second custom service UUID; it sits under the shared doc comment above.
 */
const val CUSTOM_SERVICE_V2 = "C4DEA010-5A9D-11E9-8647-D663BD873D93"

/**
 * Characteristic UUID of the software revision, used to pick the time sync characteristic
 */
const val SOFTWARE_REVISION_CHARACTERISTIC = "00002A28-0000-1000-8000-00805F9B34FB"

/**
 * Characteristic UUID for setting the clock of ReliOn Glucose readers with software revision 1.5 or higher
 */
const val TIME_SYNC_CHARACTERISTIC_WRITE_V2 = "C4DEA3BC-5A9D-11E9-8647-D663BD873D93"

/**
 * Characteristic UUID for setting the clock of ReliOn Glucose readers below software revision 1.5
 */
const val TIME_SYNC_CHARACTERISTIC_WRITE_V1 = "0000FFF1-0000-1000-8000-00805F9B34FB"

/**
 * Returns the current local time in the format a ReliOn Glucose reader expects
 */
private fun getTime(): ByteArray {
    val now = ZonedDateTime.now(ZoneId.systemDefault())

    // Ten bytes: four header bytes, then year (low byte, high byte), month, day, hour and minute, with no seconds.
    // toByte keeps only the low eight bits, so 2024 (0x07E8) writes 0xE8 then 0x07.
    return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
            .put(CUSTOM_SERVICE_WRITE_OP_CODE) //op code
            .put(CUSTOM_SERVICE_WRITE_OPERATOR) //Operator
            .put(CUSTOM_SERVICE_WRITE_OPERAND)//Operand is writing
            .put(CUSTOM_SERVICE_WRITE_NULL)//Operand null
            .put(now.year.toByte())
            .put((now.year shr 8).toByte())
            .put(now.monthValue.toByte())
            .put(now.dayOfMonth.toByte())
            .put(now.hour.toByte())
            .put(now.minute.toByte())
            .array()
}

/**
 * @suppress
 */
private fun setTime(connection: RxBleConnection): Completable {

    // The software revision string picks which characteristic receives the time.
    return connection
            .readCharacteristic(UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB"))
            .flatMap { bytes ->
                val major = ByteUtil.bytesToString(bytes).substring(0, 3).toFloat()
                // Only the first three characters are parsed, so "1.4.2" gives 1.4 and selects V1,
                // and "1.5" selects V2. A string shorter than three characters or a non-numeric
                // prefix throws and fails the Completable.
                val uuid = if (major < 1.5f) {
                    TIME_SYNC_CHARACTERISTIC_WRITE_V1
                } else {
                    TIME_SYNC_CHARACTERISTIC_WRITE_V2
                }
                // Notifications are enabled before the write and merged with it, and firstOrError
                // completes on the first notification. If the write finishes with no notification,
                // the result is an error.
                connection.setupNotification(UUID.fromString(uuid))
                        .flatMap { n -> n.mergeWith(connection.writeCharacteristic(UUID.fromString(uuid), getTime()).ignoreElement()) }
                        .firstOrError()
            }.ignoreElement()
}

/**
 * @suppress
 */
class RxReliOnGlucosePairingController(device: RxBleDevice, peripheral: BluetoothPeripheral): RxBluetoothSIGPairingController<Measurement>(device, peripheral) {

    /**
     * @suppress
     */
    override fun RxBleConnection.updateTime(): Completable = setTime(this)
}

/**
 * @suppress
 */
class RxReliOnGlucoseReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral, sharedPrefsManager: BLESharedPrefsManager): RxBluetoothSIGBloodGlucoseController(device, peripheral, sharedPrefsManager) {
    /**
     * @suppress
     */
    override fun RxBleConnection.updateTime(): Completable = setTime(this)
}
