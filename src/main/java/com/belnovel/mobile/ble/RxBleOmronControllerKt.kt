/*
 * Extends RxBleConnection for Omron peripherals with notification setup for battery level (2A19)
 * and current time (2A2B), plus clock correction. updateTime watches reported times and writes the
 * phone's time whenever one is more than ten minutes off, finishing once a report falls inside
 * that window. writeTime builds the ten-byte value it sends.
 */
@file:JvmName("RxBleOmronControllerKt")

package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.belnovel.common.BelnovelLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar

internal fun RxBleConnection.registerBattery(): Observable<Observable<ByteArray>> {
    return setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode("2A19"))
}

internal fun RxBleConnection.registerTime(): Observable<Observable<ByteArray>> {
    return setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode("2A2B"), NotificationSetupMode.QUICK_SETUP)
}

// Writes the current time whenever the peripheral's clock is more than ten minutes off,
// until a reported time falls within that range
internal fun RxBleConnection.updateTime(observable: Observable<ByteArray>): Completable {
    // A time that cannot be parsed maps to EPOCH, which lies outside the window and so triggers a
    // write.
    return observable.map { BLEStandard.DateTime.parseOrNull(0, it)?.toInstant() ?: Instant.EPOCH }
        .takeUntil(Predicate { it.isAfter(Instant.now().minus(10L, ChronoUnit.MINUTES)) && it.isBefore(Instant.now().plus(10L, ChronoUnit.MINUTES)) })
        .flatMapCompletable { d ->
            if (!d.isBefore(Instant.now().minus(10L, ChronoUnit.MINUTES)) && !d.isAfter(Instant.now().plus(10L, ChronoUnit.MINUTES))) {
                Completable.complete()
            } else {
                writeTime()
            }
        }
}

private fun RxBleConnection.writeTime(): Completable {
    // The standard current time value is resized to ten bytes; bytes 7 to 9 are overwritten below.
    val bytes = BLEStandard.CurrentTimeService.getCurrentTime().copyOf(10)
    val calendar = Calendar.getInstance()
    // Day of week with Monday = 1 ... Sunday = 7
    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
    // Calendar counts Sunday as 1, so Sunday becomes 0 above and is remapped to 7 here.
    bytes[7] = (if (dayOfWeek == 0) 7 else dayOfWeek).toByte()
    // Fraction in 1/256 second units from milliseconds, e.g. 500 ms gives 128.
    bytes[8] = (calendar.get(Calendar.MILLISECOND) * 256 / 1000).toByte()
    // Adjust reason
    bytes[9] = 1
    return writeCharacteristic(CompatBluetoothUuid.getParcelUUIDfrom16BitCode("2A2B").uuid, bytes)
        .onErrorResumeNext { throwable: Throwable ->
            if (throwable is BleGattException && throwable.status == 128) {
                BelnovelLog.w("Could not update time on the peripheral")
                Single.just(bytes)
            } else {
                Single.error<ByteArray>(throwable)
            }
        }
        .ignoreElement()
}
