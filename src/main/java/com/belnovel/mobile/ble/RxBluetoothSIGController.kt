/*
 * Provides two connection helpers for the SIG controllers. setupCharacteristic looks up a
 * characteristic by UUID and subscribes to its value stream, using either notifications or
 * indications. writeSIGTime first discovers services and then sets the device clock through
 * whichever time characteristic the device supports.
 */
package com.belnovel.mobile.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import java.util.UUID

internal fun setupCharacteristic(connection: RxBleConnection, uuid: UUID, mode: NotificationSetupMode = NotificationSetupMode.DEFAULT): Observable<Observable<ByteArray>> =
    connection
        .getCharacteristic(uuid)
        .flatMapObservable {
            // Notify is checked first, so a characteristic that offers both uses notifications; if
            // it offers neither, the returned observable fails with a plain Throwable.
            characteristic -> when {
                // Setup Notify or Indicate, depending on the characteristic's properties.
                (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 -> connection.setupNotification(
                    characteristic,
                    mode
                )
                (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 -> connection.setupIndication(
                    characteristic,
                    mode
                )
                else -> Observable.error(Throwable("Characteristic does not have valid properties"))
            }
        }


internal fun writeSIGTime(connection: RxBleConnection): Single<ByteArray> = connection.discoverServices().flatMap {
        // If neither time characteristic is writable, nothing is written and the bytes for the
        // current time are still returned.
        when {
            BluetoothController.canWriteSIGCurrentTime(it) -> BluetoothController.writeSIGCurrentTime(connection)
            // The Date is created once discovery has finished, not when writeSIGTime is called.
            BluetoothController.canWriteSIGDateTime(it) -> BluetoothController.writeSIGDateTime(connection, Date() )
            else -> Single.just( BLEStandard.CurrentTimeService.getCurrentTime() )
        }
    }
