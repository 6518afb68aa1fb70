package edu.alrizo.alrizo.ui.connecteddevices.pair

import com.belnovel.mobile.ble.OnStartHandler

/**
 * [OnStartHandler] for the pairing flow that does nothing.
 */
class PairingInstructionViewModelStartPairingClosure1x3 : OnStartHandler {
    /**
     * Pairing start is ignored here, so no progress state is posted.
     */
    override fun onStart() {
        // Intentionally empty
    }
}
