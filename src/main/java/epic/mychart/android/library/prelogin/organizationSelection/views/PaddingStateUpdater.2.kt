package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState

/**
 * Helper class to update a padding values state holder.
 * 
 * @param state The state to update.
 */
internal class PaddingStateUpdater(private val state: MutableState<PaddingValues>) :
    (PaddingValues) -> Unit {
    override fun invoke(newPadding: PaddingValues) {
        // The update goes through setPaddingValues, so any logic there applies to every padding
        // change passed here.
        setPaddingValues(state, newPadding)
    }
}
