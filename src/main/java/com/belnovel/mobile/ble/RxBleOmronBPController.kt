/*
 * Sets up the Omron controller for blood pressure: each payload is parsed as a standard Blood
 * Pressure Measurement and then mapped to BloodPressureMeasurement, with its timestamp converted
 * to an Instant.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

class RxBleOmronBPController(device: RxBleDevice, peripheral: BluetoothPeripheral) : RxBleOmronController<BLEStandard.BloodPressureService.Measurement, BloodPressureMeasurement>(device, peripheral, { reading -> BLEStandard.BloodPressureService.Measurement(reading) }, {
    measurement ->
    measurement.run {
        BloodPressureMeasurement(systolic, diastolic, pulseRate, meanArterialPressure, data, timestamp?.toInstant())
    }
})
