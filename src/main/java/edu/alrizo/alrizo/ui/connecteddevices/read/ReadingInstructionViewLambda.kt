/*
 * Composable lambda that shows ReadingInstructionComposeView for non-null data and draws nothing
 * when data is null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import androidx.compose.runtime.Composable

class ReadingInstructionViewLambda(private val data: ReadingInstructionData?) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        data?.also {
            ReadingInstructionComposeView(it)
        }
    }
}
