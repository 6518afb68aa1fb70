/*
 * Turns a blood pressure notification into a single reading by reading three values from the raw
 * measurement bytes, with every measurement accepted.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

/**
 * The values at byte offsets 1, 3 and 7 fill the first three fields, the fourth is null, and the
 * timestamp is converted only when present.
 */
class PyleBPReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral): RxSimpleSIGReadingController<BLEStandard.BloodPressureService.Measurement, BloodPressureMeasurement>(device, peripheral,
        { BLEStandard.BloodPressureService.Measurement(it) }, {true}, {measurement -> BloodPressureMeasurement(BLEStandard.Util.readBigDecimalFromCharacteristic(measurement.data, 18, 1, true), BLEStandard.Util.readBigDecimalFromCharacteristic(measurement.data, 18, 3, true), BLEStandard.Util.readBigDecimalFromCharacteristic(measurement.data, 18, 7, true), null, measurement.data, measurement.timestamp?.toInstant())}
)
