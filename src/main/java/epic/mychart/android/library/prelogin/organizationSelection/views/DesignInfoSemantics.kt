/*
 * Semantics block that sets a ConstraintLayout Measurer as the node's designInfoProvider, so
 * tooling can query the measured constraint layout.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

class DesignInfoSemantics(private val measurer: Measurer) : ((SemanticsPropertyReceiver) -> Unit) {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.designInfoProvider = measurer
    }
}
