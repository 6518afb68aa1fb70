/*
 * Reads body weight from the scale: after logging in and initializing over the ACK and control
 * notification streams, it synchronizes measurements from the base controller's stream and parses
 * each accepted packet into a BodyWeightMeasurement. The stream ends when a measurement stamped
 * within the last 10 seconds arrives, or when the device disconnects.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.belnovel.common.BelnovelLog
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.time.Instant

internal class Zewa21300V2ScaleReadingController(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral
) : RxBleReadingController<BodyWeightMeasurement>(device, peripheral) {

    override fun parseRecord(bytes: ByteArray): BodyWeightMeasurement {
        // ByteBuffer reads big-endian by default, and the fields sit at fixed offsets (weight at
        // bytes 10 to 11, timestamp at 12 to 15, timezone at 16), so a packet shorter than 17
        // bytes throws BufferUnderflowException.
        val bodyBuff = ByteBuffer.wrap(bytes)

        bodyBuff.get() //packet length
        bodyBuff.get() // packet type
        bodyBuff.short // Interval
        bodyBuff.short // Impedance
        bodyBuff.int
        val weight = bodyBuff.short
        val timstamp = bodyBuff.int
        val timezoneOffset = bodyBuff.get()

        // Weight is in hundredths: a raw value of 7250 becomes 72.50.
        return BodyWeightMeasurement(
            BigDecimal.valueOf(weight.toLong()).movePointLeft(2),
            instant = Instant.ofEpochSecond(timstamp.toLong()),
            offset = toZewaTimeZoneOffset(timezoneOffset),
            rawData = bytes
        )
    }

    /**
     * Logs in and initializes the scale before synchronizing measurements.
     *
     * Stops once a measurement from the last 10 seconds arrives; a disconnect completes the stream.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<BodyWeightMeasurement> =
        Observable.zip<Observable<ByteArray>, Observable<ByteArray>, Observable<BodyWeightMeasurement>> (
            connection.setupNotification(ACK_UUID),
            connection.setupNotification(
                CONTROL_NOTIFICATION_UUID,
                NotificationSetupMode.QUICK_SETUP
            ),
            BiFunction { ack, controlNotifications ->
                handleLogin(connection, ack, controlNotifications, 0)
                    .mergeWith(handleInitialization(connection, ack, controlNotifications))
                    .andThen(synchronizeMeasurements(connection, ack, super.handleConnection(connection), 1))
            }
        ).completeOnChildCompletion()
            .doOnComplete { BelnovelLog.i("completed") }
            .flatMap { it }
            .takeUntil(Predicate {
                // takeUntil emits the matching item before completing, so older stored records
                // pass through and the first recent one ends the stream; at 12:00:00, a record
                // stamped 11:59:55 stops it.
                Instant.now().minusSeconds(10).isBefore(it.timestamp)
            })
            .onErrorResumeNext { t: Throwable ->
                if (t is BleDisconnectedException) {
                    // A disconnect counts as a normal end; any other error propagates.
                    Observable.empty()
                } else {
                    Observable.error(t)
                }
            }

    /**
     * Only packets whose bytes 2..3 are 0x48 0x02 are accepted as records.
     */
    override fun isValidBytes(bytes: ByteArray): Boolean =
        super.isValidBytes(bytes) && bytes.copyOfRange(
            2,
            4
        ) contentEquals (byteArrayOf(0x48, 0x02))

}
