/*
 * Handles the start of BLE pairing by updating the shared view model: it switches the UI to
 * progress, hides the banner, then records a screen view and a pairing event for the same progress
 * screen.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

import com.alrizo.patient.R
import com.belnovel.mobile.ble.OnStartHandler

/**
 * [OnStartHandler] invoked when pairing begins; shows progress and tracks the event.
 */
class PairingInstructionViewModelStartPairingClosure1x1(
    private val viewModel: PairingInstructionViewModel
) : OnStartHandler {
    override fun onStart() {
        viewModel.uiStateData.postValue(PairingStatus.PROGRESS)
        viewModel.showBannerData.postValue(false)
        viewModel.trackingManager.trackView(
            viewModel.getTrackingString(R.string.screen_name_pair_device_pairing_progress)
        )
        // The peripheral is read from the view model when onStart runs, not when this handler is
        // built.
        viewModel.trackPairingEvent(
            viewModel.getTrackingString(R.string.screen_name_pair_device_pairing_progress),
            viewModel.getTrackingString(R.string.device_connectivity),
            viewModel.getTrackingString(R.string.device_connectivity_pairing_process),
            viewModel.getTrackingString(R.string.pairing_flow_began_pairing_process),
            peripheral = viewModel.peripheral
        )
    }
}
