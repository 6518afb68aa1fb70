/*
 * Callback taking a ReadingInstructionData and passing it unchanged to the view model's
 * onContinueClicked handler.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

internal class ReadingInstructionViewModelGetScreenDataClosure1x1 constructor(private val viewModel: ReadingInstructionViewModel) :
    Function1<ReadingInstructionData, Unit> {
    override fun invoke(it: ReadingInstructionData) {
        viewModel.onContinueClicked(it)
    }
}
