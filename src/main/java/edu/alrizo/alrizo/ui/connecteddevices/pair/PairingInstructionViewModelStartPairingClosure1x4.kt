package edu.alrizo.alrizo.ui.connecteddevices.pair

import com.belnovel.mobile.ble.OnCompleteHandler

/**
 * [OnCompleteHandler] for the pairing flow that does nothing.
 */
class PairingInstructionViewModelStartPairingClosure1x4 : OnCompleteHandler {
    /**
     * Completion is ignored whether the error is null or not.
     */
    override fun onComplete(e: Throwable?) {
        // Intentionally empty
    }
}
