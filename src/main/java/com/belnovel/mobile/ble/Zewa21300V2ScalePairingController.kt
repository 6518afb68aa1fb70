/*
 * Pairs the scale by setting up notifications on the ACK and control characteristics, running
 * login and initialization together, then binding user slot 1 once both finish. When byte 24 of
 * the scan record equals PAIR_TAG, registerDevice runs alongside them and the control notification
 * uses the default setup mode; otherwise it uses QUICK_SETUP. The returned stream never emits a
 * Measurement: it completes after the chain finishes, or errors if any step fails.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

internal class Zewa21300V2ScalePairingController(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral,
    private val scanRecord: CompatScanRecord
) : RxBluetoothSIGPairingController<Measurement>(
    device,
    peripheral
) {

    override fun handleConnection(connection: RxBleConnection): Observable<Measurement> =
        if (scanRecord.bytes[24] == PAIR_TAG) {
            val ack = connection.setupNotification(ACK_UUID)
            val controlNotifications = connection.setupNotification(CONTROL_NOTIFICATION_UUID)

            // Zip fires once both setups have emitted their notification streams and hands the
            // same pair to every step; mergeWith runs the steps concurrently, and andThen starts
            // bindUser only after all of them complete.
            Observable.zip(ack, controlNotifications, BiFunction { ackObservable: Observable<ByteArray>, controlObservable: Observable<ByteArray> ->
                 registerDevice(connection, ackObservable, controlObservable, byteArrayOf(0x1, 0x2, 0x3, 0x4, 0x5, 0x6))
                     .mergeWith(handleLogin(connection, ackObservable, controlObservable, 0))
                     .mergeWith(handleInitialization(connection, ackObservable, controlObservable))
                     .andThen(bindUser(connection, ackObservable, controlObservable, 1))
                     .andThen(Observable.just(Unit))
            })
        } else {
            val ack = connection.setupNotification(ACK_UUID)
            val controlNotifications =
                connection.setupNotification(
                    CONTROL_NOTIFICATION_UUID,
                    NotificationSetupMode.QUICK_SETUP
                )

            Observable.zip(ack, controlNotifications, BiFunction { ackObservable: Observable<ByteArray>, controlObservable: Observable<ByteArray> ->
                handleLogin(connection, ackObservable, controlObservable, 0)
                    .mergeWith(handleInitialization(connection, ackObservable, controlObservable))
                    .andThen(bindUser(connection, ackObservable, controlObservable, 1))
                    .andThen(Observable.just(Unit))
            })
        }
            .flatMap { it }
            .take(1)
            .ignoreElements()
            .andThen(Observable.empty())

    companion object {

        private const val PAIR_TAG: Byte = 0x00
    }
}
