package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID

/**
 * Welch Allyn devices: readings use the Bluetooth SIG blood pressure and weight formats, the
 * battery level (2A19) is notified, and the clock is set through the SIG time characteristics.
 *
 * Their pairing (the account ID, password and random-number exchange that yields a verification
 * code) is the maker's own protocol, whose characteristic and code calculation are not known
 * here: those steps fail with UnsupportedOperationException.
 */
internal object WelchAllynHelper {
    private const val PAIRING_UNKNOWN = "The Welch Allyn pairing protocol is not available"

    val WELCH_ALLYN_PAIRING_CHARACTERISTIC_WRITE: UUID
        get() = throw UnsupportedOperationException(PAIRING_UNKNOWN)

    fun registerForPairing(connection: RxBleConnection): Observable<Observable<ByteArray>> =
        Observable.error(UnsupportedOperationException(PAIRING_UNKNOWN))

    fun getRandomNumber(observable: Observable<ByteArray>): Single<ByteArray> =
        Single.error(UnsupportedOperationException(PAIRING_UNKNOWN))

    fun createVerificationCode(password: ByteArray, randomNumber: ByteArray): ByteArray =
        throw UnsupportedOperationException(PAIRING_UNKNOWN)

    fun registerForBattery(connection: RxBleConnection): Observable<Observable<ByteArray>> =
        connection.setupNotification(CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.BatteryService.Level.UUID))

    fun writeTime(connection: RxBleConnection): Completable = writeSIGTime(connection).ignoreElement()

    fun parseBloodPressure(bytes: ByteArray): BloodPressureMeasurement =
        PressureMeasurementMapper(BLEStandard.BloodPressureService.Measurement(bytes))

    fun parseWeight(bytes: ByteArray): BodyWeightMeasurement =
        BLEStandard.WeightService.Measurement(bytes).let {
            BodyWeightMeasurement(it.scaledWeight, it.unit, it.scaledHeight, it.bmi?.let { _ -> it.scaledBMI }, it.data, it.timestamp?.toInstant())
        }
}
