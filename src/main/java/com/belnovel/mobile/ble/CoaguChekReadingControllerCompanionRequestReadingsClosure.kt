/*
 * Predicate over meter status: returns true only for Idle, and false for every other status.
 */
package com.belnovel.mobile.ble

import com.belnovel.mobile.ble.CoaguChekReadingController.Companion.CoaguChekStatus

internal object CoaguChekReadingControllerCompanionRequestReadingsClosure : (CoaguChekStatus) -> Boolean {
    override fun invoke(status: CoaguChekStatus): Boolean {
        return status == CoaguChekStatus.Idle
    }
}
