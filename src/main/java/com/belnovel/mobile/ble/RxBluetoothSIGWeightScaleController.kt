package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

/**
 * Bluetooth Weight Scale Reading Controller for scales that follow the Bluetooth SIG weight service.
 * Uses the RX based device for scanning and connection.
 * @property bluetoothDevice RxBleDevice - BLE device used to handle scanning and the connection.
 * @property bluetoothPeripheral BluetoothPeripheral - device information such as mac address.
 * @constructor
 */
open class RxBluetoothSIGWeightScaleController(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral
) : RxSimpleSIGReadingController<BLEStandard.WeightService.Measurement, BodyWeightMeasurement>(
    bluetoothDevice,
    bluetoothPeripheral,
    (BLEStandard.WeightService::Measurement),
    (BLEStandard.WeightService.Measurement::isValid),
    { BodyWeightMeasurement(it.scaledWeight, it.unit, it.height, it.bmi, it.data, it.timestamp?.toInstant()) }
)
