package com.belnovel.mobile.ble

import com.belnovel.mobile.ble.CoaguChekReadingController.Companion.CoaguChekStatus
import io.reactivex.Observable

/**
 * Maps the first byte of each notification to the meter status
 */
internal object CoaguChekReadingControllerCompanionObserveStatusClosure : (Observable<ByteArray>) -> Observable<CoaguChekStatus> {
    override fun invoke(obs: Observable<ByteArray>): Observable<CoaguChekStatus> {
        // The first byte indexes the enum by ordinal, so reordering CoaguChekStatus changes the
        // mapping and an out-of-range byte throws.
        return obs.map { CoaguChekStatus.values()[it[0].toInt()] }
    }
}
