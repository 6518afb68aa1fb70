/*
 * Start handler that does nothing when onStart is called.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import com.belnovel.mobile.ble.OnStartHandler

class ReadingInstructionViewModelTakeReadingClosure1x3 : OnStartHandler {
    override fun onStart() {
        // no-op
    }
}
