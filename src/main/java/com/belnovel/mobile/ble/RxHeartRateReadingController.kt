/*
 * Collects heart-rate notifications for a window capped at 60 seconds and parses them. It then
 * reduces the valid readings to one HeartRateMeasurement, with the latest reading as primary and
 * the earlier ones kept in order.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class RxHeartRateReadingController(device: RxBleDevice, peripheral: BluetoothPeripheral) : RxBleReadingController<HeartRateMeasurement>(device, peripheral) {

    /**
     * If no valid reading arrives in the window, the stream fails with NoReading; otherwise the
     * list is non-empty, so last() cannot throw.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<HeartRateMeasurement> {
        // Example: a timeout of 90.7 truncates to 90 and is capped to 60 seconds, while 30 stays
        // 30.
        val timeout = minOf(bluetoothPeripheral.readingTimeoutInterval.toInt(), 60)
        return BluetoothController.setupCharacteristic(connection, bluetoothPeripheral.characteristic)
                .filter { isValidBytes(it) }  // Make sure it can be parsed
                .take(timeout.toLong(), TimeUnit.SECONDS)
                .map { BLEStandard.HeartRateService.Measurement(it) }  // Map to heart rate measurement
                .filter { it.isValid }
                .switchIfEmpty(Observable.error(BelnovelBluetoothException(BluetoothError.NoReading)))
                .toList()
                .map { HeartRateMeasurement(it.last(), it.dropLast(1), it.last().data) }
                .toObservable()
    }
}
