/*
 * Zero-argument callback that asks the held view model to request smart device notifications.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelSmartNotificationsClosure1x1 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.requestSmartDeviceNotifications()
    }
}
