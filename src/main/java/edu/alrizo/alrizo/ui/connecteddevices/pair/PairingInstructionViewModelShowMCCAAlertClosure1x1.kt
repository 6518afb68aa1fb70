package edu.alrizo.alrizo.ui.connecteddevices.pair

/**
 * Reference to [PairingInstructionViewModel.trackAndOpenMccaLink], used by the MCCA alert.
 */
internal class PairingInstructionViewModelShowMCCAAlertClosure1x1(
    private val viewModel: PairingInstructionViewModel
) : () -> Unit {
    /**
     * Runs the view model's MCCA navigation; the alert's other button is handled by the 1x2
     * closure.
     */
    override fun invoke() {
        viewModel.trackAndOpenMccaLink()
    }
}
