/*
 * Reads a body weight from a scale notification whose first byte marks a weight packet.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

import java.math.RoundingMode

/**
 * Masking with 0xFF compares the first byte as unsigned, because a signed byte can never equal
 * 0xcf.
 */
class PyleScaleReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral): PyleController<BodyWeightMeasurement>(device, peripheral,
        { bytes -> ((bytes[0].toInt() and 0xFF) == 0xcf) },
        { bytes ->
            val weight = BLEStandard.Util.readBigDecimalFromCharacteristic(bytes, 18, 4, true)
                    .movePointLeft(1)
                    .setScale(1, RoundingMode.HALF_UP)
            // The value at offset 4 carries one implied decimal, so a raw 725 becomes 72.5.
            BodyWeightMeasurement(weight, rawData = bytes)
        }
)
