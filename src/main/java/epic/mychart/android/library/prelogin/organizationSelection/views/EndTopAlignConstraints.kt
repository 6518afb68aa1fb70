/*
 * Stateless constraint block, shared as one object, that anchors an element to its parent's
 * top-end corner.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object EndTopAlignConstraints : ((ConstrainScope) -> Unit) {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            top.linkTo(parent.top)
        }
    }
}
