/*
 * Turns a batch of glucose readings into an Observable that emits them one at a time.
 */
package com.belnovel.mobile.ble

import io.reactivex.Observable

internal object ReadingsFlattener: (List<BLEStandard.Glucose.GlucoseReading>) -> Observable<BLEStandard.Glucose.GlucoseReading> {
    override fun invoke(readings: List<BLEStandard.Glucose.GlucoseReading>): Observable<BLEStandard.Glucose.GlucoseReading> {
        // The readings are emitted in list order, and an empty list completes at once without
        // emitting anything.
        return Observable.fromIterable(readings)
    }
}
