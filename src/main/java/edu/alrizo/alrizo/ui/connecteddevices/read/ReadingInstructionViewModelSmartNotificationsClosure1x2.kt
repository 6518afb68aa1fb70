/*
 * Zero-argument callback that forwards to the view model's
 * onSmartNotificationAlertNegativeButtonClicked on each invocation.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelSmartNotificationsClosure1x2 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.onSmartNotificationAlertNegativeButtonClicked()
    }
}
