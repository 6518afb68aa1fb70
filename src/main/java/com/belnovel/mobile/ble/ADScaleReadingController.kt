/*
 * Parses each raw payload as a standard weight service measurement, accepts every one, and maps it
 * to a body weight measurement.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleDevice

/**
 * Moving the decimal point one place left turns an unscaled weight of 725 into 72.5; a missing
 * timestamp leaves the instant null.
 */
class ADScaleReadingController internal constructor(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral
) : RxSimpleSIGReadingController<BLEStandard.WeightService.Measurement, BodyWeightMeasurement>(
    device, peripheral,
    { data: ByteArray -> BLEStandard.WeightService.Measurement(data) },
    { measurement: BLEStandard.WeightService.Measurement -> true },
    { measurement: BLEStandard.WeightService.Measurement ->
        BodyWeightMeasurement(
            weight = measurement.unscaledWeight.movePointLeft(1),
            unit = measurement.unit,
            rawData = measurement.data,
            instant = measurement.timestamp?.toInstant()
        )
    }
)
