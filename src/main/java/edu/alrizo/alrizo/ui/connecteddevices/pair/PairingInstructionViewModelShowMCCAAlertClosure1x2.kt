package edu.alrizo.alrizo.ui.connecteddevices.pair

/**
 * Reference to [PairingInstructionViewModel.trackAlertThenRetry], used by the MCCA alert.
 */
internal class PairingInstructionViewModelShowMCCAAlertClosure1x2(
    private val viewModel: PairingInstructionViewModel
) : () -> Unit {
    /**
     * Gives the MCCA alert's negative button the same action the retry pairing alert uses.
     */
    override fun invoke() {
        viewModel.trackAlertThenRetry()
    }
}
