/*
 * Zero-argument callback bound to one view model that forwards each call to launchSettings.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelBluetoothRequiredClosure1x1 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.launchSettings()
    }
}
