/*
 * Reads body weight through the base controller and completes once a measurement stamped within
 * the last 5 seconds arrives, so older records stream through first. Indications are set up
 * together with battery registration, and WelchAllynHelper parses each packet.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import java.time.Instant

internal class ZewaScaleReadingController(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral
) : RxBleWelchAllynReadingController<BodyWeightMeasurement>(device, peripheral) {

    /**
     * Completes once a measurement from the last 5 seconds arrives.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<BodyWeightMeasurement> =
        super.handleConnection(connection)
            .takeUntil(Predicate {
                // A measurement with no timestamp never ends the stream.
                it.timestamp?.isAfter(Instant.now().minusSeconds(5)) ?: false
            })

    /**
     * Zip waits for battery registration to emit before passing on the indication stream, whose
     * value alone is kept.
     */
    override fun setupIndications(connection: RxBleConnection): Observable<Observable<ByteArray>> =
        Observable.zip(
            connection.setupIndication(bluetoothPeripheral.characteristic),
            WelchAllynHelper.registerForBattery(connection),
            BiFunction { first, _ ->
                first
            })

    override fun parseRecord(bytes: ByteArray): BodyWeightMeasurement =
        WelchAllynHelper.parseWeight(bytes)
}
