/*
 * Reads SIG blood pressure measurements by giving the simple SIG reading controller its byte
 * parser, validity filter and measurement mapper.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

internal class RxBluetoothSIGBloodPressureController(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral
) : RxSimpleSIGReadingController<BLEStandard.BloodPressureService.Measurement, BloodPressureMeasurement>(
    bluetoothDevice,
    bluetoothPeripheral,
    BytesToPressureMeasurement,
    ValidPressureFilter,
    PressureMeasurementMapper)
