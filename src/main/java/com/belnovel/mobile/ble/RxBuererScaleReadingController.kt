/*
 * Extends the SIG weight scale controller by proving to the scale that this app is a previously
 * paired user before readings are kept. The stored user index and consent code are looked up for
 * the device's MAC address, written to the scale's control point, and the scale's first indication
 * must match the expected success reply. That check runs merged with the normal reading stream, so
 * a failed check ends the readings with an error. The stream stops after the first recent reading,
 * and height and BMI are cleared from every measurement.
 */
package com.belnovel.mobile.ble

import android.util.Pair

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Arrays

/**
 * Weight scale reading controller that verifies the previously paired user's consent code.
 * @property bluetoothDevice RxBleDevice - BLE device used to handle scanning and the connection.
 * @property bluetoothPeripheral BluetoothPeripheral - device information for the scanner
 * @constructor
 */
class RxBuererScaleReadingController(
    bluetoothDevice: RxBleDevice,
    bluetoothPeripheral: BluetoothPeripheral
) : RxBluetoothSIGWeightScaleController(
    bluetoothDevice,
    bluetoothPeripheral) {
    private companion object {
        /**
         * Gives the paired user index and its consent code from the session data stored for this
         * MAC; no session data, or a zero or negative index or code, ends in a RuntimeException.
         */
        private fun getLastUserConsent(bluetoothPeripheral: BluetoothPeripheral, bluetoothMac: String) : Pair<Int, Int> {
            val sessionData = bluetoothPeripheral.getSessionData(bluetoothMac)
            if (sessionData != null) {
                val pairedIndex = sessionData["pairedUserIndex"] as Int
                val consentCode = (sessionData["consentCodes"] as Map<Int, Int>)[pairedIndex]!!
                if (pairedIndex > 0 && consentCode > 0) {
                    return Pair(pairedIndex, consentCode)
                }

            }
            throw RuntimeException("Missing Previous paired consent")
        }

        private fun validateUserCode(connection: RxBleConnection, userIndex: Int, consentCode: Int) : Completable {
            // Indications are enabled before the write is merged in, so the reply is not missed.
            // The write is four little-endian bytes: opcode 0x02, the user index, then the code as
            // 16 bits; index 1 with code 1234 gives 02 01 D2 04.
            return connection.setupIndication(CompatBluetoothUuid.getUUIDfrom16BitCode("2A9F"))
                .flatMap { indicationObservable ->
                    indicationObservable.mergeWith(
                        connection.writeCharacteristic(
                            CompatBluetoothUuid.getUUIDfrom16BitCode("2A9f"),
                            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                                .put(0x02.toByte())
                                .put( userIndex.toByte())
                                .putShort(consentCode.toShort())
                                .array()
                        ).ignoreElement()
                    )
                }.flatMapSingle { bytes ->
                    if (Arrays.equals(bytes, byteArrayOf(
                            0x20, 0x02, 0x01
                        ))) {
                        // Reached only for the exact reply 0x20 0x02 0x01; firstOrError judges
                        // just the first indication, and any other bytes fail with Invalid Consent
                        // Code.
                        Single.just(Pair(userIndex as Int, consentCode))
                    } else {
                        Single.error(
                            RuntimeException(
                                "Invalid Consent Code"))
                    }
                }
                .firstOrError()
                .ignoreElement()
        }
    }

    /**
     * The consent lookup runs while this Observable is being built, so a missing consent throws
     * from handleConnection itself rather than as a stream error.
     */
    override fun handleConnection(connection: RxBleConnection): Observable<BodyWeightMeasurement> {
       val readingObservable =  super.handleConnection(connection)
       /*
          Verify our consent code
          */
            return readingObservable.mergeWith(
                validateUserCode(
                    connection,
                    getLastUserConsent(
                        bluetoothPeripheral,
                        bluetoothDevice.macAddress).first,
                    getLastUserConsent(
                        bluetoothPeripheral,
                        bluetoothDevice.macAddress).second)
            )
                // stop once a reading taken within the last 10 seconds arrives
                .takeUntil {
                    // A reading with no timestamp never ends the stream; one stamped 5 seconds ago
                    // is emitted and then ends it.
                    it.timestamp?.isAfter(Instant.now().minus(10, ChronoUnit.SECONDS))?:false
                }
                .map {
                    // Height and BMI are cleared on the same measurement object, which is passed
                    // on rather than copied.
                    it.bmi = null
                    it.height = null
                    it
                }

        }

}
