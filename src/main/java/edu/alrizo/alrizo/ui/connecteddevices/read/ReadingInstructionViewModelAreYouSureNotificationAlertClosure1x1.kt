/*
 * Zero-argument callback bound to one view model that forwards each call to
 * requestSmartDeviceNotifications.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelAreYouSureNotificationAlertClosure1x1 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.requestSmartDeviceNotifications()
    }
}
