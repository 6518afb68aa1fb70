package edu.alrizo.alrizo.ui.connecteddevices.pair

/**
 * Reference to [PairingInstructionViewModel.launchSettings], used when Bluetooth is required.
 */
internal class PairingInstructionViewModelBluetoothRequiredClosure1x1(
    private val viewModel: PairingInstructionViewModel
) : () -> Unit {
    /**
     * Each call delegates to the view model it was built with, so one instance holds that view
     * model for as long as it lives.
     */
    override fun invoke() {
        viewModel.launchSettings()
    }
}
