/*
 * Reads glucose records from a TrueMetrix meter through the Bluetooth SIG glucose flow, setting
 * the meter clock on connect. Each batch of standard readings is paired with events from the
 * vendor event characteristic. Readings whose sequence number matches an event have their context
 * adjusted before they are emitted again.
 */
package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.math.BigDecimal

internal class TrueMetrixReadingController(bluetoothDevice: RxBleDevice, bluetoothPeripheral: BluetoothPeripheral, sharedPrefsManager: BLESharedPrefsManager) :
        RxBluetoothSIGBloodGlucoseController(bluetoothDevice, bluetoothPeripheral, sharedPrefsManager) {
    override fun RxBleConnection.initialize(): Completable {
        return requestAndSendTrueMetrixTime(this)
    }

    /**
     * zipWith pairs the n-th measurement batch with the n-th event stream; toList collects each
     * side in full, so nothing from a batch is emitted until both its readings and its events
     * complete.
     */
    override fun registerForMeasurements(connection: RxBleConnection): Observable<Observable<BLEStandard.Glucose.GlucoseReading>> {
        return super.registerForMeasurements(connection)
                .zipWith(connection.setupNotification(TRUE_METRIX_EVENT_CHARACTERISTIC).map { it.map { TrueMetrixEvent(it) } }
                ) { measurements, events ->
                    return@zipWith Single.zip(measurements.toList(), events.toList(), BiFunction { measurementList: MutableList<BLEStandard.Glucose.GlucoseReading>, eventList: MutableList<TrueMetrixEvent> ->

                        val map = measurementList.associateBy { it.sequenceNumber }
                        // associateBy keeps the last entry for each sequence number, so duplicate
                        // numbers collapse to one reading or event, and keys stay in
                        // first-insertion order.
                        val eventMap = eventList.associateBy { it.sequenceNumber }

                        // Readings with no matching event, or with a null context, pass through
                        // unchanged.
                        for (entry in map) {
                            val event = eventMap[entry.key]
                            if(event != null) {
                                when(event.glucoseEvent) {
                                    // Event value 5 sets the insulin type to the one for code
                                    // 0x00.
                                    5 -> {
                                        entry.value.context?.let {
                                            it.insulinType = BLEStandard.Glucose.InsulinType.getByValue(0x00)
                                        }
                                    }
                                    // Event value 3 sets the exercise duration to zero.
                                    3 -> {
                                        entry.value.context?.let {
                                            it.exerciseDuration = BigDecimal.ZERO
                                        }
                                    }
                                }
                            }
                        }

                        // The map's values become the emitted readings, so a batch yields one
                        // reading per distinct sequence number.
                        return@BiFunction map
                    }).flatMapObservable {
                        return@flatMapObservable Observable.fromIterable(it.values)
                    }
                }
    }

    override fun RxBleConnection.triggerMeasurement(): Completable {
        // A stored anchor of 0 becomes 1, and any other value is used as it is; for example, an
        // anchor of 42 requests records 42 and up.
        val anchor = sharedPrefsManager.getAnchorForDevice(bluetoothDevice.macAddress).run {
            if (this == 0) {
                //If there is no anchor, the lowest sequence number is 1
                1
            } else {
                this
            }
        }
        // Writes to characteristic 2A52 a command for every record whose sequence number is at
        // least the anchor; the Completable finishes once the write succeeds.
        return writeCharacteristic(CompatBluetoothUuid.getUUIDfrom16BitCode("2A52"), BLEStandard.Glucose.RecordAccessControlPoint.getRecordsGreaterThanOrEqualCommand(anchor)).ignoreElement()
    }
}
