/*
 * Reads pulse oximeter packets through the ChoiceMMed reading controller, turning each into an
 * OxygenSaturationMeasurement and treating a record as valid only with a positive pulse and SpO2.
 * Metadata pairs the device info read over the connection with the MAC address without colons,
 * lowercased, so "AA:BB" becomes "aabb".
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice

import io.reactivex.Single

import java.math.BigDecimal

class ChoiceMmedSPO2ReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral) :
    RxChoiceMMedReadingController<OxygenSaturationMeasurement>(device, peripheral) {


    override fun isValidRecord(record: OxygenSaturationMeasurement): Boolean {
        val pulse = record.pulse
        val spo2 = record.spo2
        // A null pulse, a pulse of 0 or an SpO2 of 0 all return false.
        return pulse != null && pulse > BigDecimal.ZERO && spo2 > BigDecimal.ZERO
    }

    override fun parseRecord(bytes: ByteArray): OxygenSaturationMeasurement {
        // Both are single unsigned bytes (format 17 is FORMAT_UINT8): SpO2 at offset 3, the pulse at offset 4.
        val spo2 = BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, 17, 3)
        val pulse = BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, 17, 4)
        return OxygenSaturationMeasurement(spo2, pulse, bytes)
    }

    override fun getDeviceMetadata(connection: RxBleConnection): Single<BluetoothControllerMetadata> {
        return BluetoothController.readDeviceInfo(connection)
            .map { BluetoothControllerMetadata(bluetoothDevice.macAddress.replace(":","").lowercase(), it) }
    }

}
