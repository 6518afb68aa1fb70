package com.belnovel.mobile.ble

import io.reactivex.Observable

/**
 * A transform to take all of the bytes for each reading and turn them into one single result.
 *
 * Groups the notifications of a reading three at a time and joins their bytes into one array
 */
internal object CoaguChekReadingControllerCompanionObserveReadingsClosure : (Observable<ByteArray>) -> Observable<ByteArray> {
    override fun invoke(obs: Observable<ByteArray>): Observable<ByteArray> {
        // buffer(3) emits a shorter final group if the stream ends mid-reading, so the last array
        // can be incomplete.
        return obs.buffer(3).map { data ->
            flatten(data)
        }
    }
}
