/*
 * Takes one SpO2 and pulse reading from the device. It writes command 0x9B 0x01 plus its checksum,
 * waits for the first notification, then resubscribes and keeps the first packet arriving after
 * ten seconds. Only packets starting with 0xEB 0x01 are parsed. A reading with SpO2 127 or pulse
 * 255 is refused by isValidRecord.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import io.reactivex.Single
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class ADPulseOxRealTimeController(device: RxBleDevice, bluetoothPeripheral: BluetoothPeripheral) : RxBleReadingController<OxygenSaturationMeasurement>(device, bluetoothPeripheral) {
    override fun isValidRecord(record: OxygenSaturationMeasurement): Boolean {
        // BigDecimal equality also compares scale. valueOf on a whole number gives scale 0, the
        // same scale parseRecord produces, so the comparison matches.
        return !(record.spo2 == BigDecimal.valueOf(0x7F) || record.pulse == BigDecimal.valueOf(0xFF))
    }

    override fun getDeviceMetadata(connection: RxBleConnection): Single<BluetoothControllerMetadata> {
        // The identifier is the MAC address with colons removed and lowercased, so
        // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
        return Single.just(BluetoothControllerMetadata(
            bluetoothDevice.macAddress.replace(":", "").lowercase(),
            mapOf(
                "2A29" to bluetoothPeripheral.manufacturer,
                "2A24" to bluetoothPeripheral.model
            )
        ))
    }

    override fun handleConnection(connection: RxBleConnection): Observable<OxygenSaturationMeasurement> {
        // The first stream only has to emit one item, which is then discarded. An empty completion
        // makes firstOrError fail the whole reading.
        return super.handleConnection(connection)
            .mergeWith(connection.writeCharacteristic(writeUUID, byteArrayOf(0x9B.toByte(), 0x01) + byteArrayOf(0x9B.toByte(), 0x01).checksum()).ignoreElement())
            .firstOrError()
            .ignoreElement()
            .andThen(super.handleConnection(connection).skip(10L, TimeUnit.SECONDS))
            .take(1)
    }

    override fun parseRecord(bytes: ByteArray): OxygenSaturationMeasurement {
        // Read as a signed byte, so the largest value is 127.
        val spo2 = bytes[4].toInt()
        // Pulse rate: bit 1 of the byte at index 2 gives the high bit (128), the byte at index 3 gives the low 7 bits.
        val pulseRate = ((2 and bytes[2].toInt()) shl 6) + (bytes[3].toInt() and 0x7f)

        return OxygenSaturationMeasurement(
            BigDecimal.valueOf(spo2.toLong()),
            BigDecimal.valueOf(pulseRate.toLong()),
            bytes
        )
    }

    override fun isValidBytes(bytes: ByteArray): Boolean {
        // Indexes 0 and 1 need at least two bytes, while parseRecord also reads index 4, so a
        // parsed packet needs at least five.
        return bytes[0] == 0xEB.toByte() && bytes[1] == 0x01.toByte()
    }
}
