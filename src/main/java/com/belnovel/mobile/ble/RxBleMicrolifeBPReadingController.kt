/*
 * Syncs a blood pressure monitor over BLE: it sends the phone's clock, collects the monitor's
 * reply, and turns the stored readings into measurements. handleConnection reads a per-device
 * anchor from shared preferences and calls getNewRecordsAndSyncTime. That call frames a command
 * with generateCommand and sends it with sendCommand, which gathers notification packets until the
 * device goes quiet. flatten and parseMeasurements then split the packets into a header, a
 * DataIndex and seven-byte MeasurementData records. After a successful parse, the record count
 * from DataIndex is saved as the next anchor, so each later sync starts after the records already
 * read.
 */
package com.belnovel.mobile.ble

import android.util.Base64
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.mobile.record.Biometrics
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.TimeUnit

class RxBleMicrolifeBPReadingController(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral,
    private val sharedPrefsManager: BLESharedPrefsManager
) : RxBleReadingController<BloodPressureMeasurement>(device, peripheral) {
    override fun parseRecord(bytes: ByteArray): BloodPressureMeasurement {
        // Throws for any input; readings are parsed in bulk from the whole response inside
        // handleConnection instead.
        throw UnsupportedOperationException()
    }

    override fun handleConnection(connection: RxBleConnection): Observable<BloodPressureMeasurement> {
        // The stored anchor is masked to 0..255, matching the unsigned record count that is saved
        // back after parsing.
        return getNewRecordsAndSyncTime(
            bluetoothDevice,
            connection,
            bluetoothPeripheral,
            sharedPrefsManager.getAnchorForDevice(bluetoothDevice.macAddress) and 0xff
        )
            .doOnSuccess {
                // The anchor is saved only when parsing succeeds, so a failed or timed-out sync is
                // read again from the same point next time.
                sharedPrefsManager.saveAnchorForDevice(
                    bluetoothDevice.macAddress,
                    it.dataIndex.numHistoryMeasurements.toInt() and 0xff
                )
            }
            .flatMapObservable {
                return@flatMapObservable Observable.fromIterable(it.measurementData)
                    .flatMap {
                        Observable.just(it)
                    }
            }
            .filter { data ->
                data.valid && data.localDateTime != null
            }
            .map(RxBleMicrolifeBPReadingControllerHandleConnectionClosure4)
    }

    companion object {
        val ACK_CHAR_UUID: UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FFF2")
        /**
         * Every command, including the disconnect frame, is written to this characteristic.
         */
        val COMMAND_WRITE_UUID: UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("FFF2")

        const val COMMAND_GET_RECORDS_SYNC_TIME: Byte = 0
        private const val COMMAND_DISCONNECT: Byte = 4
        const val COMMAND_CLEAR_RECORDS: Byte = 3
        const val COMMAND_READ_USER: Byte = 5
        const val COMMAND_WRITE_USER: Byte = 6

        /** Stores a base64 summary of the reading's date, time and values as the activity ID. */
        fun setActivityId(biometrics: Biometrics) {
            // The system zone turns the stored instant back into the wall-clock fields used here;
            // readings 120/80 with pulse 70 end in "-120:80:70" before encoding.
            biometrics.activityID = String.format(
                ("%d-%d-%d-%d-%d-%s:%s:%s"),
                LocalDateTime.ofInstant(biometrics.timestamp.toInstant(), ZoneId.systemDefault()).year,
                LocalDateTime.ofInstant(biometrics.timestamp.toInstant(), ZoneId.systemDefault()).monthValue,
                LocalDateTime.ofInstant(biometrics.timestamp.toInstant(), ZoneId.systemDefault()).dayOfMonth,
                LocalDateTime.ofInstant(biometrics.timestamp.toInstant(), ZoneId.systemDefault()).hour,
                LocalDateTime.ofInstant(biometrics.timestamp.toInstant(), ZoneId.systemDefault()).minute,
                biometrics.systolic,
                biometrics.diastolic,
                biometrics.restingHeartrate
            )
                .toByteArray(charset = StandardCharsets.UTF_8)
                .let {
                    Base64.encodeToString(it, Base64.NO_WRAP or Base64.NO_PADDING)
                }
                .replace("=", "")
        }

        private fun getNewRecordsAndSyncTime(
            device: RxBleDevice,
            connection: RxBleConnection,
            peripheral: BluetoothPeripheral,
            anchor: Int
        ): Single<MicrolifeResponse> {
            // The year goes out as an offset from 2000 in one byte, and the other fields go out as
            // raw bytes, so the device receives local time.
            val now = LocalDateTime.now()
            return sendCommand(
                connection,
                peripheral,
                generateCommand(
                    COMMAND_GET_RECORDS_SYNC_TIME,
                    byteArrayOf(
                        (now.year - 2000).toByte(),
                        now.monthValue.toByte(),
                        now.dayOfMonth.toByte(),
                        now.hour.toByte(),
                        now.minute.toByte(),
                        now.second.toByte()
                    )
                )
            ).map { parseMeasurements(flatten(it), anchor) }
        }

        private fun sendCommand(
            connection: RxBleConnection,
            peripheral: BluetoothPeripheral,
            data: ByteArray
        ): Single<List<ByteArray>> {

            // Notifications are enabled first, and the write is merged into that stream, so no
            // reply packet arrives before anything is listening.
            return connection
                .setupNotification(peripheral.characteristic)
                .flatMapSingle { notificationObservable ->
                    notificationObservable
                        .timeout(2, TimeUnit.SECONDS, Observable.empty<ByteArray>()
                            .mergeWith(sendDisconnect(connection)))
                        .mergeWith(
                            connection.writeCharacteristic(COMMAND_WRITE_UUID, data).ignoreElement()
                        )
                        .toList()
                }.firstOrError()
        }

        internal fun sendDisconnect(connection: RxBleConnection): Completable {
            // Write errors become an item, so the Completable still completes and the collected
            // reply in sendCommand is delivered even if the disconnect write fails.
            return connection.writeCharacteristic(
                COMMAND_WRITE_UUID,
                generateCommand(COMMAND_DISCONNECT, byteArrayOf())
            ).onErrorReturnItem(byteArrayOf(COMMAND_DISCONNECT)).ignoreElement()
        }

        fun flatten(inputArray: List<ByteArray>): ByteArray {
            // Packets are joined in arrival order; an empty list gives an empty array.
            val totalSize = inputArray.sumOf { it.size }
            val byteBuffer = ByteBuffer.allocate(totalSize)
            inputArray.forEach { byteBuffer.put(it) }
            return byteBuffer.array()
        }

        // Frame: 0x4D 0xFF, length, command, payload, then one checksum byte (sum of the preceding bytes)
        fun generateCommand(command: Byte, data: ByteArray): ByteArray {
            // The six fixed bytes are the two marker bytes, the two-byte big-endian length, the
            // command byte and the checksum byte. The length field counts the command and the
            // checksum along with the payload.
            val buffer = ByteBuffer.allocate(6 + data.size)
                .put(0x4D)
                .put(0xFF.toByte())
                .putShort((data.size + 2).toShort())
                .put(command)
                .put(data)

            // The checksum slot is still zero when the array is summed, so it adds nothing; only
            // the low eight bits of the sum are kept.
            buffer.array().sum().let {
                buffer.put(it.toByte())
            }

            return buffer.array()
        }

        fun parseMeasurements(bytes: ByteArray, anchor: Int): MicrolifeResponse {
            val headerBytes = bytes.copyOfRange(0, 5)
            val dataindexBytes = bytes.copyOfRange(5, 12)
            val measurementDataList = mutableListOf<MeasurementData>()
            // Records begin at byte 33, seven bytes each, so an anchor of 2 starts reading at byte
            // 47 and skips the first two records.
            var index = anchor * 7 + 33
            // An anchor beyond the records the device holds, as after its memory was cleared, reads
            // from the first record.
            if (index >= bytes.size) index = 33
            // The last byte is left out of the loop because it is the response checksum.
            while (index < bytes.size - 1) {
                measurementDataList.add(MeasurementData(bytes.copyOfRange(index, index + 7)))
                index += 7
            }

            // Read without being checked against the data.
            val checksum = bytes[index]

            return MicrolifeResponse(headerBytes, DataIndex(dataindexBytes), measurementDataList, checksum)
        }
    }

    data class MeasurementData(
        val bytes: ByteArray
    ) {
        val systolic: Int
        val diastolic: Int
        val pulse: Int
        var localDateTime: LocalDateTime? = null
        var mam: Boolean
        var arr: Boolean
        var valid: Boolean = true

        init {
            val buffer = ByteBuffer.wrap(bytes)
            // The first three bytes are unsigned values, so a byte 0xC8 gives 200 and not a
            // negative number.
            systolic = buffer.get().toInt() and 0xff
            diastolic = buffer.get().toInt() and 0xff
            pulse = buffer.get().toInt() and 0xff
            // month is split across the top two bits of bytes 4 and 3
            val month = ((bytes[4].toInt() shr 6) and 0x3) shl 2 or ((bytes[3].toInt() shr 6) and 0x3)
            val day = bytes[3].toInt() and 0x1f
            val hour = bytes[4].toInt() and 0x1f
            val minute = bytes[5].toInt() and 0xff
            try {
                // The low five bits of byte 6 give the year as an offset from 2000. An impossible
                // date, such as month 0 or day 31 in a 30-day month, throws here and leaves
                // localDateTime null.
                localDateTime = LocalDateTime.of((bytes[6].toInt() and 0x1f) + 2000, month, day, hour, minute, 0)
            } catch (e: DateTimeException) {
                valid = false
            }

            // The top two bits of byte 6 are flags that sit beside the year bits.
            mam = ((bytes[6].toInt() shr 7) and 0x1) != 0
            arr = ((bytes[6].toInt() shr 6) and 0x1) != 0
        }

        /**
         * Overridden because the generated equality of a data class compares ByteArray by
         * reference; here the array contents are compared.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MeasurementData

            if (!bytes.contentEquals(other.bytes)) return false
            if (systolic != other.systolic) return false
            if (diastolic != other.diastolic) return false
            if (pulse != other.pulse) return false
            if (mam != other.mam) return false
            if (arr != other.arr) return false
            if (localDateTime != other.localDateTime) return false
            return valid == other.valid
        }

        override fun hashCode(): Int {
            var result = bytes.contentHashCode()
            result = 31 * result + systolic
            result = 31 * result + diastolic
            result = 31 * result + pulse
            result = 31 * result + mam.hashCode()
            result = 31 * result + arr.hashCode()
            result = 31 * result + (localDateTime?.hashCode() ?: 0)
            result = 31 * result + valid.hashCode()
            return result
        }
    }

    data class MicrolifeResponse(
        val headerBytes: ByteArray,
        val dataIndex: DataIndex,
        val measurementData: List<MeasurementData>,
        val checksum: Byte
    ) {
        /**
         * Compares header bytes by content, and the record list through MeasurementData's
         * content-based equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MicrolifeResponse

            if (!headerBytes.contentEquals(other.headerBytes)) return false
            if (dataIndex != other.dataIndex) return false
            if (measurementData != other.measurementData) return false
            return checksum == other.checksum
        }

        override fun hashCode(): Int {
            var result = headerBytes.contentHashCode()
            result = 31 * result + dataIndex.hashCode()
            result = 31 * result + measurementData.hashCode()
            result = 31 * result + checksum
            return result
        }
    }

    /**
     * Wraps bytes 5 to 11 of the response. numHistoryMeasurements is response byte 7, which is
     * stored as the next anchor.
     */
    class DataIndex(
        bytes: ByteArray
    ) {
        private val userNumber: Byte = bytes[3]
        private val mamState: Byte = bytes[4]
        val numHistoryMeasurements: Byte = bytes[2]
    }
}
