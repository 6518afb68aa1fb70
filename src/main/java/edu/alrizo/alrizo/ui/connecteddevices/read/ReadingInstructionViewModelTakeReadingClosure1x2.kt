/*
 * Completion handler that logs only that scanning finished, with the same message whether or not
 * error is null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.util.Log
import com.belnovel.mobile.ble.OnCompleteHandler

class ReadingInstructionViewModelTakeReadingClosure1x2 constructor() : OnCompleteHandler {
    override fun onComplete(error: Throwable?) {
        Log.i("Bluetooth", "Scanning completed")
    }
}
