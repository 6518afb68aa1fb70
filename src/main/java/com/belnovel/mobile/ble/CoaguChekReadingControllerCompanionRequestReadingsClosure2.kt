package com.belnovel.mobile.ble

import com.belnovel.mobile.ble.CoaguChekReadingController.Companion.CoaguChekStatus

/**
 * Keeps the index and ignores the status it was combined with
 */
internal object CoaguChekReadingControllerCompanionRequestReadingsClosure2 : (Int, CoaguChekStatus) -> Int {
    /**
     * Used as a combiner, so each index is forwarded only when paired with a status emission.
     */
    override fun invoke(index: Int, status: CoaguChekStatus): Int {
        return index
    }
}
