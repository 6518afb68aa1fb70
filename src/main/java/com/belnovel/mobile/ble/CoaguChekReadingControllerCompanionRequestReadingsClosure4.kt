/*
 * Callback that ignores the disposable it receives and only logs the stored count and the from/to
 * range at info level.
 */
package com.belnovel.mobile.ble

import com.belnovel.common.BelnovelLog
import io.reactivex.disposables.Disposable

internal class CoaguChekReadingControllerCompanionRequestReadingsClosure4(
    private val count: Int,
    private val from: Int,
    private val to: Short
) : (Disposable?) -> Unit {
    override fun invoke(disposable: Disposable?) {
        BelnovelLog.i("Requesting $count readings from $from to $to")
    }
}
