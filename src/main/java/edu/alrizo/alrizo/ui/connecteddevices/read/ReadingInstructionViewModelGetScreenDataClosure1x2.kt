/*
 * Callback taking a ReadingInstructionData and passing it unchanged to the view model's
 * onYourDeviceClicked handler.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelGetScreenDataClosure1x2 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function1<ReadingInstructionData, Unit> {
    override fun invoke(it: ReadingInstructionData) {
        viewModel.onYourDeviceClicked(it)
    }
}
