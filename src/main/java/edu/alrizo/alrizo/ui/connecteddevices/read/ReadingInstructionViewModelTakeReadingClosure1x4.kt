/*
 * Completion handler that logs one reading-completed message, the same whether or not an error is
 * passed.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.util.Log
import com.belnovel.mobile.ble.OnCompleteHandler

class ReadingInstructionViewModelTakeReadingClosure1x4 : OnCompleteHandler {
    override fun onComplete(error: Throwable?) {
        Log.i("Bluetooth", "Reading completed")
    }
}
