/*
 * Fetches stored records from a Bluetooth SIG glucose meter, starting from a per-device anchor
 * kept in shared preferences. triggerMeasurement writes a Record Access Control Point request
 * built from the anchor. registerForMeasurements receives each batch of readings, saves the raw
 * batch's highest sequence number as the new anchor, then emits the readings one by one. Validity
 * filtering and mapping come from ValidReadingFilter and ReadingToMeasurementMapper, which are
 * passed to the base controller.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

open class RxBluetoothSIGBloodGlucoseController(bluetoothDevice: RxBleDevice, bluetoothPeripheral: BluetoothPeripheral, val sharedPrefsManager: BLESharedPrefsManager): RxBluetoothSIGReadingController<BLEStandard.Glucose.GlucoseReading, BloodGlucoseMeasurement>(bluetoothDevice, bluetoothPeripheral, ValidReadingFilter, ReadingToMeasurementMapper) {
    /**
     * Flattens each batch of Blood Glucose Readings into single readings,
     * saving the highest sequence number as the device's anchor.
     */
    override fun registerForMeasurements(connection: RxBleConnection): Observable<Observable<BLEStandard.Glucose.GlucoseReading>> {
        // Because doOnSuccess runs before flatMapObservable, the anchor is saved from the whole
        // raw batch before any reading of that batch reaches downstream subscribers.
        return BloodGlucoseConnectionHelper.setupReadings(connection).map { observation: Single<List<BLEStandard.Glucose.GlucoseReading>> ->
            observation
                .doOnSuccess(AnchorSaver(this))
                .flatMapObservable(ReadingsFlattener::invoke)
        }
    }

    override fun RxBleConnection.triggerMeasurement(): Completable {
        // The request asks for records with sequence numbers greater than or equal to the anchor,
        // so the anchor record itself is requested again.
        val command = BLEStandard.Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand(sharedPrefsManager.getAnchorForDevice(
            bluetoothDevice.macAddress))
        // 2A52 is the SIG Record Access Control Point characteristic; ignoreElement discards the
        // written bytes and keeps only completion or error.
        return writeCharacteristic(CompatBluetoothUuid.getUUIDfrom16BitCode("2A52"), command).ignoreElement()
    }
}
