/*
 * Pulls INR readings from a coagulation meter over BLE, then decrypts and parses them.
 * handleConnection reads the meter's latest index, subscribes to reading notifications and status
 * indications, and requests each reading from the saved anchor up to that index, pairing each
 * request with a status update. Each 60-byte record is AES-decrypted with the user's key and
 * checked against its trailing RIPEMD128 digest. It is then turned into an INRMeasurement whose
 * value and timestamp come from fixed byte offsets. After a full run the index is saved as the
 * next anchor and a config byte is written; a key error clears the stored key.
 */
package com.belnovel.mobile.ble

import androidx.annotation.VisibleForTesting
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.belnovel.common.ByteUtil
import com.belnovel.common.BelnovelLog
import io.reactivex.Observable
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.time.Clock
import java.time.Instant
import java.util.Arrays
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.max
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * The constructor takes the encryption key and clock so parsing can be driven by a test clock; the
 * key is used unchanged for every record of the connection.
 */
internal class CoaguChekReadingController(
    device: RxBleDevice,
    peripheral: BluetoothPeripheral,
    private val sharedPrefsManager: BLESharedPrefsManager,
    private val encryptionKey: String,
    private val clock: Clock = Clock.systemDefaultZone()
) : RxBleReadingController<INRMeasurement>(device, peripheral) {

    companion object {
        /**
         * Runs once, when the companion is first loaded and so before any decryption. If no
         * installed provider offers RIPEMD128, it adds the SpongyCastle provider unless one named
         * SC is already present. A failed registration is only logged; decryptBytes then fails
         * with NoSuchAlgorithmException, which it maps to NoReading.
         */
        init {
            try {
                BelnovelLog.d("Checking RIPEMD128 implementation")
                MessageDigest.getInstance("RIPEMD128")
                BelnovelLog.d("RIPEMD128 implementation confirmed")
            } catch (e: NoSuchAlgorithmException) {
                BelnovelLog.d("Missing RIPEMD128 implementation")
                BelnovelLog.v("Validating SpongyCastle Provider")
                if (Security.getProvider("SC") == null) {
                    BelnovelLog.d("Adding SpongyCastle Provider")
                    try {
                        Security.addProvider(BouncyCastleProvider())
                        BelnovelLog.d("SpongyCastle provider added")
                    } catch (e: Exception) {
                        BelnovelLog.e(e)
                        BelnovelLog.w("Failed to add SpongyCastle provider")
                    }
                } else {
                    BelnovelLog.d("SpongyCastle Provider validated")
                }
            }
        }

        /**
         * The index characteristic is read, readings arrive as notifications, status as
         * indications, and the config characteristic is written once all requests are done.
         */
        internal val COAG_SERVICE_UUID: UUID = UUID.fromString("1DBDFF00-5179-DAA5-9A99-1DE5BF78A36E")
        internal val COAG_READING_UUID: UUID = UUID.fromString("1DBDFF01-5179-DAA5-9A99-1DE5BF78A36E")
        internal val COAG_INDEX_UUID: UUID = UUID.fromString("1DBDFF02-5179-DAA5-9A99-1DE5BF78A36E")
        internal val COAG_STATUS_UUID: UUID = UUID.fromString("1DBDFF03-5179-DAA5-9A99-1DE5BF78A36E")
        internal val COAG_CONFIG_UUID: UUID = UUID.fromString("1DBDFF04-5179-DAA5-9A99-1DE5BF78A36E")

        @VisibleForTesting
        internal fun ByteArray.decryptCoaguChekMeasurement(
            key: String,
            clock: Clock = Clock.systemDefaultZone()
        ) : INRMeasurement {
            // Errors from decryptBytes propagate unchanged, so parsing only ever sees payloads
            // whose digest matched.
            return decryptBytes(this, key).asCoaguChekMeasurement(clock)
        }

        @VisibleForTesting
        internal fun ByteArray.asCoaguChekMeasurement(
            clock: Clock = Clock.systemDefaultZone()
        ) : INRMeasurement {
            // Coagulation Screen Format
            // Byte 0,1,2,3 - Coagulation Reading Index
            // Byte 4,5,6,7 - Timestamp
            // Byte 8,9,10,11 - Master Reading Iteration
            // Byte 12 - With QC
            // Byte 13 - INR Target
            // Byte 14,15 - With QC Index
            // Byte 16 - Active Resultset
            // Byte 17 - Resultset Count
            // Byte 18 - Day Average INR
            // Byte 19 - INR Value
            // Byte 20 - Therapy Compliance
            // Byte 21 - INR Lower Bound
            // Byte 22 - INR Upper Bond
            // Byte 23 - Ambient Temperature
            // Byte 24,25,26,27 - Strip Inserted Timestamp
            // Byte 28 - Battery State
            // Byte 29,30,31 - Not Used
            // Byte 32,33,34,35 - Next QC Due Date
            // Byte 36,37,38,39 - QC Readings Remaining
            // Byte 40,41,42,43 - Reserved
            // Resultset Format
            // Byte 0 - Result Number
            // Byte 1,2 - Test Error Code
            // Byte 3,4,5,6 - Timestamp
            // Byte 7 - Therapy Compliance
            // Byte 8 - Test Result
            // Byte 9 - INR Upper Throshold
            // Byte 10 - INR Lower Threshold
            // Byte 11 - Reserved

            val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
            // All multi-byte fields are little-endian; a raw value of 0 gives epoch second
            // 978307200.
            val readingTimestamp = Instant.ofEpochSecond((buffer.getInt(4) + 978307200).toLong()) // Coag tracker timestamp uses a different timestamp starting (Jan 1 2001)
            val masterReadingIteration = buffer.getInt(8)
            val inrValue = buffer[19].toLong()
            val stripTimestamp = buffer.getInt(24)
            // A raw strip timestamp of exactly 1 is treated as absent.
            val node: Instant? = if (stripTimestamp == 1) null else { Instant.ofEpochSecond((stripTimestamp + 978307200).toLong()) }
            // With a strip time, the offset is how many seconds ago the strip was inserted by the
            // phone's clock. Without one, it is the phone zone's current UTC offset, e.g. 7200 for
            // UTC+2.
            var offset: Long = if (node != null) { clock.instant().epochSecond - node.epochSecond } else { clock.zone.rules.getOffset(clock.instant()).totalSeconds.toLong() }
            // The INR byte holds tenths: 25 becomes 2.5.
            val value = BigDecimal.valueOf(inrValue).movePointLeft(1)
            val timestamp = readingTimestamp.plusSeconds(offset)
            // The raw bytes are kept in the measurement alongside the parsed value.
            return INRMeasurement(value, this, timestamp)
        }

        private fun decryptBytes(bytes: ByteArray, key: String): ByteArray {
            // 60 bytes
            // 0..43 Payload encrypted w/ AES (Byte[] 44)
            // 44..59 RIPEMD128 digest (Byte[] 16), also used as the IV
            if (bytes.size != 60) { throw BelnovelBluetoothException(BluetoothError.NoReading, "Invalid payload length") }

            // The first 44 bytes are ciphertext and the last 16 are used both as the IV and as the
            // expected digest.
            val payLoad = bytes.take(bytes.size - 16).toByteArray()
            val iv = bytes.takeLast(16).toByteArray()
            try {
                val ivParameterSpec = IvParameterSpec(iv)
                val keyPieces = StringBuilder()
                // Only letters and digits are kept, so dashes or spaces in the stored key are
                // dropped; exactly 32 hex characters must remain, giving a 16-byte AES-128 key.
                for (i in 0 until key.length) {
                    val c = key.get(i)
                    if (Character.isLetterOrDigit(c)) { keyPieces.append(c) }
                }
                val hexString = keyPieces.toString()
                if (hexString.length != 32) { throw BelnovelBluetoothException(BluetoothError.InvalidUserStoredData, "Invalid encryption key" ) }

                val aesKey = SecretKeySpec(ByteUtil.hexStringToByteArray(hexString), "AES")
                // CFB8 is a stream mode, so the 44-byte payload decrypts to 44 bytes with no
                // padding.
                val cipher = Cipher.getInstance("AES/CFB8/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec)

                val ripeMD128 = MessageDigest.getInstance("RIPEMD128")
                val decryptedBytes = cipher.doFinal(payLoad)
                val digest = ripeMD128.digest(decryptedBytes.copyOfRange(0, 44))
                // A mismatch is reported as an invalid key, the same error handleConnection reacts
                // to by clearing the stored key.
                if (!Arrays.equals(digest, bytes.copyOfRange(44, 60))) { throw BelnovelBluetoothException(BluetoothError.InvalidUserStoredData, "Invalid encryption key" ) }
                return decryptedBytes
            } catch (e:NoSuchAlgorithmException) {
                throw BelnovelBluetoothException(BluetoothError.NoReading, cause = e)
            } catch(e:InvalidKeyException) {
                throw BelnovelBluetoothException(BluetoothError.InvalidUserStoredData, "Invalid encryption key", e)
            }
        }

        private fun getCoagIndex(connection: RxBleConnection) : Observable<Short> {
            // Only the first two bytes are read, as a little-endian signed short.
            val parseIndex: (ByteArray) -> Short = {ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).getShort()}
            return BluetoothController.setupCharacteristic(connection, COAG_INDEX_UUID).map(parseIndex)
        }

        private fun observeReadings(connection: RxBleConnection) : Observable<Observable<ByteArray>> {
            // Each notification setup emits an inner Observable of reading payloads, which
            // handleConnection zips with the index and status.
            return connection.setupNotification(COAG_READING_UUID).map(CoaguChekReadingControllerCompanionObserveReadingsClosure)
        }

        private fun requestReadings(connection: RxBleConnection, anchor:Int, index:Short, readings: Observable<ByteArray>, status: Observable<CoaguChekStatus>) : Observable<ByteArray> {
            // For anchor 5 and index 8 this is 4, so range emits 5, 6, 7 and 8.
            val readingCount = index - anchor + 1

            // Each index in the range is zipped with one status update that passes the filter, so
            // requests advance one per matching status. The merged reading stream is cut off by
            // take after readingCount payloads arrive, which lets doOnComplete in handleConnection
            // fire.
            return readings.mergeWith(Observable.zip(Observable.range(anchor, readingCount), status.filter(CoaguChekReadingControllerCompanionRequestReadingsClosure), CoaguChekReadingControllerCompanionRequestReadingsClosure2).flatMapCompletable(CoaguChekReadingControllerCompanionRequestReadingsClosure3(connection))).take(readingCount.toLong()).doOnSubscribe(CoaguChekReadingControllerCompanionRequestReadingsClosure4(readingCount, anchor, index)::invoke)
        }

        private fun observeStatus(connection: RxBleConnection) : Observable<Observable<CoaguChekStatus>> {
            // QUICK_SETUP is passed to setupIndication for the status characteristic.
            return connection.setupIndication(COAG_STATUS_UUID, NotificationSetupMode.QUICK_SETUP).map(CoaguChekReadingControllerCompanionObserveStatusClosure)
        }

        /**
         * States the status stream can carry; requestReadings filters them before sending each
         * request.
         */
        enum class CoaguChekStatus {
            NoCode,
            ReadingData,
            Idle,
            SendingData,
            Done,
            Error,
            InvalidIndex,
            BondingSuccess
        }
    }

    override fun parseRecord(bytes: ByteArray): INRMeasurement {
        // Uses the key and clock given to this controller, so every record of the connection is
        // decrypted the same way.
        return bytes.decryptCoaguChekMeasurement(encryptionKey, clock)
    }

    override fun handleConnection(connection: RxBleConnection): Observable<INRMeasurement> {
        val indexValue = getCoagIndex(connection)
        val readings = observeReadings(connection)
        val status = observeStatus(connection)
        // Index 0 means the meter has no readings, so nothing is requested but the config write
        // still runs.
        val requestNewReadings: (Short, Observable<ByteArray>, Observable<CoaguChekStatus>) -> Observable<ByteArray> = { index, readingUpdates, statusUpdates ->
            (if (index == 0.toShort()) {
                Observable.empty<ByteArray>()
            } else {
                // The anchor is never below 1, since device indices start at 1. A saved anchor above
                // the device index means the meter's indices restarted, so reading starts at 1.
                val anchor = max(1, sharedPrefsManager.getAnchorForDevice(bluetoothDevice.macAddress)).let { if (it > index) 1 else it }
                BelnovelLog.i("Anchor: $anchor")
                val requestReadings: Observable<ByteArray> = requestReadings(connection, anchor, index, readingUpdates, statusUpdates)

                // The anchor is saved only when every requested reading arrived; an error or early
                // unsubscribe keeps the old anchor.
                requestReadings.doOnComplete {
                    sharedPrefsManager.saveAnchorForDevice(bluetoothDevice.macAddress, index.toInt())
                }
            }).concatWith(connection.writeCharacteristic(COAG_CONFIG_UUID, byteArrayOf(1)).ignoreElement())
        }
        // zip waits for the index, reading and status streams before building the request flow, so
        // none is issued before both subscriptions exist.
        val coagUpdates = Observable.zip(indexValue, readings, status, requestNewReadings)

        // Each payload is decrypted and parsed by parseRecord. On an InvalidUserStoredData error
        // the stored encryption key is set to null, so a later connection does not reuse it.
        return coagUpdates.completeOnChildCompletion().flatMap(CoaguChekReadingControllerHandleConnectionClosure2::invoke).map { parseRecord(it) }.doOnError {
            when (it) {
                is BelnovelBluetoothException -> {
                    if (it.error == BluetoothError.InvalidUserStoredData) {
                        storePeripheralDataForDevice(bluetoothPeripheral, bluetoothDevice.macAddress, "UserDefinedEncryptionKey", null)
                    }
                }
            }
        }
    }
}
