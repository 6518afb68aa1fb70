/*
 * Identity transform that returns the given byte-array observable unchanged, adding no operators
 * and altering no emissions.
 */
package com.belnovel.mobile.ble

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object CoaguChekReadingControllerHandleConnectionClosure2 : (Observable<ByteArray>) -> ObservableSource<out ByteArray> {
    override fun invoke(obs: Observable<ByteArray>): ObservableSource<out ByteArray> {
        return obs
    }
}
