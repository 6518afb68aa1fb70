package edu.alrizo.alrizo.ui.connecteddevices.pair

import androidx.compose.runtime.Composable

/**
 * Shows the pairing instructions for the given data, or nothing when there is none.
 */
class PairingInstructionContentLambda(private val data: PairingInstructionData?) {
    @Composable
    operator fun invoke() {
        // A null data value renders nothing.
        data?.run {
            PairingInstructionCompose(screenData = this)
        }
    }
}
