/*
 * Wraps a MutableState as a callback that stores each reported PaddingValues, so composables
 * reading the state recompose with the new padding.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState

internal class PaddingStateUpdater(
    private val state: MutableState<PaddingValues>
) : (PaddingValues) -> Unit {
    override fun invoke(newPadding: PaddingValues) {
        updatePadding(newPadding)
    }

    private fun updatePadding(newPadding: PaddingValues) {
        state.value = newPadding
    }
}
