/*
 * Start handler for a Bluetooth scan that logs the start along with the view model's peripheral,
 * then reports one tracking event.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.util.Log
import com.alrizo.patient.R
import com.belnovel.mobile.ble.OnStartHandler

class ReadingInstructionViewModelTakeReadingClosure1x1 constructor(val model: ReadingInstructionViewModel) :
    OnStartHandler {
    override fun onStart() {
        Log.i("Bluetooth", "Scanning starting: ${model.peripheral}")
        // The four tracking strings are passed by position, and only the peripheral is passed by
        // name.
        model.trackEvents(
            model.getTrackingString(R.string.screen_name_reading_progress),
            model.getTrackingString(R.string.device_connectivity),
            model.getTrackingString(R.string.reading_flow_take_a_reading_process),
            model.getTrackingString(R.string.reading_flow_began_take_a_reading_process),
            peripheral = model.peripheral
        )
    }
}
