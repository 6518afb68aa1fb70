package com.belnovel.mobile.ble

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The Bluetooth SIG glucose profile: Glucose Measurement (2A18) and Measurement Context (2A34)
 * notifications carry the stored records that a Record Access Control Point (2A52) request asks
 * for; the control point's response indication ends the transfer.
 */
internal object BloodGlucoseConnectionHelper {
    private val MEASUREMENT = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.Glucose.Measurement.UUID)
    private val CONTEXT = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.Glucose.MeasurementContext.UUID)
    private val RACP = CompatBluetoothUuid.getUUIDfrom16BitCode(BLEStandard.Glucose.RecordAccessControlPoint.UUID)

    /**
     * Emits, once all three are set up, one batch: the readings sent before the control point
     * responds, each with the context of the same sequence number (the context characteristic is
     * optional).
     */
    @JvmStatic
    fun setupReadings(connection: RxBleConnection): Observable<Single<List<BLEStandard.Glucose.GlucoseReading>>> {
        val contexts = connection.setupNotification(CONTEXT)
            .onErrorReturnItem(Observable.empty())
        return Observable.zip(
            connection.setupNotification(MEASUREMENT),
            contexts,
            connection.setupIndication(RACP)
        ) { measurements: Observable<ByteArray>, contextValues: Observable<ByteArray>, racp: Observable<ByteArray> ->
            val done = racp.filter { it.isNotEmpty() && it[0] == BLEStandard.Glucose.RecordAccessControlPoint.OpCode.RESPONSE_CODE }
                .take(1)
                .share()
            Single.zip(
                measurements.takeUntil(done).toList(),
                contextValues.takeUntil(done).toList()
            ) { measurementBytes, contextBytes -> pair(measurementBytes, contextBytes) }
        }
    }

    internal fun pair(measurementBytes: List<ByteArray>, contextBytes: List<ByteArray>): List<BLEStandard.Glucose.GlucoseReading> {
        val contexts = contextBytes.map { bytes ->
            BLEStandard.Glucose.MeasurementContext().also { BLEStandard.Glucose.MeasurementContext.parse(bytes, it) }
        }.associateBy { it.sequenceNumber }
        return measurementBytes.map { bytes ->
            val measurement = BLEStandard.Glucose.Measurement(bytes)
            BLEStandard.Glucose.GlucoseReading(measurement, contexts[measurement.sequenceNumber])
        }
    }
}
