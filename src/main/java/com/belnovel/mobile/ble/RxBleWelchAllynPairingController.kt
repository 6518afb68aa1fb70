/*
 * Pairs with a Welch Allyn device over BLE and then ends the session without producing any
 * measurements. handleConnection runs doPairing, which sets up indications and derives a
 * verification code from the password and random number sent back after the account ID write. It
 * then writes that code and the time, and finally a disconnect byte. The password is also stored
 * as session data under the device's MAC address.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.BelnovelLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal class RxBleWelchAllynPairingController(device: RxBleDevice, peripheral: BluetoothPeripheral) :
    RxBluetoothSIGPairingController<Measurement>(device, peripheral) {
    companion object {

        /**
         * Pairing steps:
         * 1.) Setup the Notification/Indication Observable
         * 2.) Write the Account ID to the pairing characteristic
         * 3.) Wait for the Password and Random Number indications and calculate the Verification code from them
         * 4.) Write the Verification code to the Pairing Characteristic
         */
        private fun doPairing(device: RxBleDevice, connection: RxBleConnection, peripheral: BluetoothPeripheral): Single<ByteArray> {
            // firstOrError ends pairing after the first zipped setup emission, and it fails with
            // NoSuchElementException if setup completes without emitting.
            return setupIndications(connection, peripheral)
                .flatMapSingle { observable ->
                    getVerificationCode(device, connection, peripheral, observable)
                        .flatMap { connection.writeCharacteristic(WelchAllynHelper.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, it) }
                }
                .firstOrError()
        }

        private fun getPassword(observable: Observable<ByteArray>, peripheral: BluetoothPeripheral,
                                device: RxBleDevice): Single<ByteArray> {

            // Frames whose first byte is 0xa0 are taken as the password, with that byte removed,
            // so a frame [0xa0, 1, 2] yields [1, 2].
            return observable
                .filter { it[0] == 0xa0.toByte() }
                .map { it.copyOfRange(1, it.size) }
                .doOnNext {
                    // A fresh map holding only the password is built for each matching frame and
                    // passed to the peripheral under the device's MAC address.
                    val session: MutableMap<String, Any> = ConcurrentHashMap()
                    session["password"] = it
                    peripheral.setSessionData(device.macAddress, session)
                }
                .doOnNext {
                    BelnovelLog.i("Got Password")
                }
                .firstOrError()
        }
        private fun getVerificationCode(device: RxBleDevice,connection: RxBleConnection, peripheral: BluetoothPeripheral, observable: Observable<ByteArray>):Single<ByteArray> {
            val password = getPassword(observable, peripheral, device)
            val randomNumber = WelchAllynHelper.getRandomNumber(observable)
            val accountID = writeAccountID(connection)
            // Single.zip subscribes to the sources in order, so the password and random-number
            // listeners are on the stream before the account ID write is issued. The write's
            // result is discarded.
            return Single.zip(password, randomNumber, accountID) {pw, number, _ ->  WelchAllynHelper.createVerificationCode(pw, number)}
        }

        private fun setupIndications(connection: RxBleConnection, peripheral: BluetoothPeripheral):Observable<Observable<ByteArray>> {
            val indicationSetup = WelchAllynHelper.registerForPairing(connection)
            val notificationObservable = connection.setupIndication(peripheral.characteristic)
            // The inner observable passed downstream comes from registerForPairing. The item from
            // setupIndication is dropped, so only its subscription matters to this chain.
            return Observable.zip(indicationSetup, notificationObservable) {obs, _ -> obs}
        }

        private fun writeAccountID(connection: RxBleConnection): Single<ByteArray> {
            return connection.writeCharacteristic(
                WelchAllynHelper.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, byteArrayOf(0x21, 0xba.toByte(), 0x43, 0xdc.toByte(), 0x65)
            )
        }
        /**
         * onErrorComplete lets a failed disconnect write finish quietly, so it does not fail the
         * session.
         */
        private fun writeDisconnect(connection: RxBleConnection): Completable {
           return connection.writeCharacteristic(
                WelchAllynHelper.WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE, byteArrayOf(0x22)
            ).ignoreElement().onErrorComplete()
        }
    }

    /**
     * The timeout covers pairing, the time write and the disconnect together. If they take longer
     * than readingTimeoutInterval seconds, a TimeoutException is raised. Otherwise the stream
     * completes empty.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<Measurement> {
        return doPairing(bluetoothDevice, connection, bluetoothPeripheral).flatMapCompletable {
            WelchAllynHelper.writeTime(connection)
        }.andThen(writeDisconnect(connection)).andThen(Observable.empty<Measurement>()).timeout(
            bluetoothPeripheral.readingTimeoutInterval.toLong(),
            TimeUnit.SECONDS
        )
    }
}
