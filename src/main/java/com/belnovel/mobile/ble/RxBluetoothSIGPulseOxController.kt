package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

/**
 * Implementation for pulse ox data parsing and retrieval via Bluetooth SIG protocol
 */
class RxBluetoothSIGPulseOxController(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral
) : RxSimpleSIGReadingController<BLEStandard.PulseOximeter.Measurement, OxygenSaturationMeasurement>(
    bluetoothDevice,
    bluetoothPeripheral,
    { BLEStandard.PulseOximeter.Measurement(it) },
    { it.isValid() },
    { m ->
        OxygenSaturationMeasurement(
            spo2 = m.measurement,
            pulse = m.pulse,
            rawData = m.data,
            timestamp = m.timestamp?.toInstant()
        )
    }
)
