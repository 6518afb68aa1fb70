package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable

/**
 * Implementation for thermometry data parsing and retrieval via Bluetooth SIG protocol
 */
open class RxBluetoothSIGThermometerController(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral,
    transformer: (BLEStandard.HealthThermometer.Measurement) -> BodyTemperatureMeasurement = {
        BodyTemperatureMeasurement(
            temperature = it.temperature,
            unit = it.temperatureUnit,
            rawData = it.data,
            instant = it.timestamp?.toInstant()
        )
    }
) : RxSimpleSIGReadingController<BLEStandard.HealthThermometer.Measurement, BodyTemperatureMeasurement>(
    bluetoothDevice,
    bluetoothPeripheral,
    { BLEStandard.HealthThermometer.Measurement(it) },
    { it.isValid() },
    transformer
) {
    //region >>>                 REACTIVE
    //=============================================================================================
    override fun handleConnection(connection: RxBleConnection): Observable<BodyTemperatureMeasurement> =
        super.handleConnection(connection).take(1)
    //=============================================================================================
    //endregion
}
