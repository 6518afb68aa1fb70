package edu.alrizo.alrizo.ui.connecteddevices.pair

/**
 * Reference to [PairingInstructionViewModel.checkBluetoothAndPair], used by the screen data.
 */
internal class PairingInstructionViewModelGetScreenDataClosure2x1(
    private val viewModel: PairingInstructionViewModel
) : () -> Unit {
    /**
     * Fires the view model's continue handler on every call, with no guard against repeated taps.
     */
    override fun invoke() {
        viewModel.checkBluetoothAndPair()
    }
}
