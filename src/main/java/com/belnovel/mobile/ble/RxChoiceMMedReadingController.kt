/*
 * Reads one measurement from a Choice M Med device over an RxAndroidBle connection. It enables
 * notifications on four characteristics and runs a pairing step that writes a fixed value and
 * checks the first reply on channel 1. It keeps watching channel 4 for readings. Each packet then
 * goes through the isValidBytes, parseRecord and isValidRecord hooks in turn. Only the first valid
 * record is emitted, and the stream fails if none arrives within the peripheral's
 * readingTimeoutInterval seconds.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.ByteUtil
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function4
import java.util.Arrays
import java.util.concurrent.TimeUnit

/**
 * The RxJava 2 based reading controller for Choice M Med devices
 */
abstract class RxChoiceMMedReadingController<R : Measurement> : RxBleReadingController<R> {
    /**
     * Fall through to super's constructor
     *
     * @param device The [RxBleDevice] to connect to
     * @param peripheral The [BluetoothPeripheral] representing the Device
     */
    constructor(device: RxBleDevice, peripheral: BluetoothPeripheral) : super(device, peripheral)

    /**
     * Timeout counts seconds between emissions after filtering, so packets that fail isValidBytes
     * or isValidRecord do not reset it. take(1) then completes after one record.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<R> {
        // Zip emits only once all four notification setups have produced their Observable, so
        // channel 1 is already listening before doPair writes. Channels 2 and 3 are enabled but
        // their data is dropped. Merging the pairing Completable adds no items, but its crypto
        // error ends the reading stream.
        return Observable.zip<Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>>(connection.setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode(channel1UUID)),
                connection.setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode(channel2UUID)),
                connection.setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode(channel3UUID)),
                connection.setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode(channel4UUID)),
                Function4<Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>, Observable<ByteArray>> { channel1, _, _, channel4 -> channel4.mergeWith(doPair(connection, channel1)) })
                .flatMap { observable -> observable }
                .filter(this::isValidBytes)
                .map(this::parseRecord)
                .filter(this::isValidRecord)
                .timeout(bluetoothPeripheral.readingTimeoutInterval.toLong(), TimeUnit.SECONDS)
                .take(1)
    }

    companion object {

        private val channel1UUID = "CD01"
        private val channel2UUID = "CD02"
        private val channel3UUID = "CD03"
        private val channel4UUID = "CD04"

        private val WRITE_UUID = "CD20"
        private val PAIRING_VALUE = byteArrayOf(0xAA.toByte(), 0x55.toByte(), 0x04.toByte(), 0xB1.toByte(), 0x00.toByte(), 0x00.toByte(), 0xB5.toByte())

        internal val CRYPTO_CHECK: ByteArray = ByteUtil.hexStringToByteArray("55AA03B100B4")

        private fun checkCrypto(bytes: ByteArray): ByteArray {
            if (!Arrays.equals(CRYPTO_CHECK, bytes)) {
                // Thrown inside map, this becomes an onError that ends doPair and therefore the
                // merged reading stream.
                throw ChoiceMMedCryptoFailedException("Unexpected Crypto value", bytes)

            }
            return bytes
        }


        /**
         * Writes the pairing value and completes once the first crypto response has been checked
         */
        private fun doPair(connection: RxBleConnection, cryptoObserver: Observable<ByteArray>): Completable {
            // The write yields no items after ignoreElement, so only channel 1 bytes reach
            // checkCrypto. take(1) checks just the first reply and then completes.
            return cryptoObserver
                    .mergeWith(connection.writeCharacteristic(CompatBluetoothUuid.getUUIDfrom16BitCode(WRITE_UUID), PAIRING_VALUE).ignoreElement())
                    .map { RxChoiceMMedReadingController.checkCrypto(it) }
                    .take(1)
                    .ignoreElements()

        }
    }

}
