package edu.alrizo.alrizo.ui.connecteddevices.pair

import com.belnovel.mobile.ble.OnCompleteHandler

/**
 * [OnCompleteHandler] for the pairing flow that does nothing.
 */
class PairingInstructionViewModelStartPairingClosure1x2 : OnCompleteHandler {
    /**
     * The error is ignored, so a failed completion here leaves the UI state unchanged.
     */
    override fun onComplete(e: Throwable?) {
        // Intentionally empty
    }
}
