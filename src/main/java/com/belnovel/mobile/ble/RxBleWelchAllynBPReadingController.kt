package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * BLE controller for Welch-Allyn devices that reads blood pressure
 * measurements.
 */
class RxBleWelchAllynBPReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral)
    : RxBleWelchAllynReadingController<BloodPressureMeasurement>(device, peripheral) {

    override fun handleConnection(connection: RxBleConnection): Observable<BloodPressureMeasurement> {
        // After two seconds with no emission the stream completes normally instead of failing, so
        // readings already emitted are kept and no TimeoutException reaches prepareRxDevice.
        return super.handleConnection(connection)
                .timeout(2, TimeUnit.SECONDS, Observable.empty<BloodPressureMeasurement>()) // End reading after 2 seconds of no data.
    }

    override fun parseRecord(bytes: ByteArray): BloodPressureMeasurement {
        return WelchAllynHelper.parseBloodPressure(bytes)
    }
}
