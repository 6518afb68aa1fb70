package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.mobile.record.Unit

import io.reactivex.Single

class ChoiceMMedScaleReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral) :
    RxChoiceMMedReadingController<BodyWeightMeasurement>(device, peripheral) {

    override fun parseRecord(bytes: ByteArray): BodyWeightMeasurement {
        // Reads an unsigned 16-bit value (format 18 is FORMAT_UINT16) at offset 5 and moves the
        // decimal point one place left, so a raw 725 becomes 72.5 kg.
        val weight = BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, 18, 5).movePointLeft(1)
        return BodyWeightMeasurement(weight, Unit.Weight.Kilograms, rawData = bytes)
    }

    override fun getDeviceMetadata(connection: RxBleConnection): Single<BluetoothControllerMetadata> {
        // The MAC address with colons removed and lowercased, so "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff", serves as the device identifier.
        return BluetoothController.readDeviceInfo(connection)
                .map { BluetoothControllerMetadata(bluetoothDevice.macAddress.replace(":","").lowercase(), it) }

    }


}
