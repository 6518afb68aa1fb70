/*
 * Constraint block that places an element at its parent's start, vertically centered, and sizes it
 * as a square whose side is read from shared Dp state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class StartAlignedSquareConstraints(private val size: MutableState<Dp>) : ((ConstrainScope) -> Unit) {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            centerVerticallyTo(parent)

            // Both dimensions use the same value, so a size of 40.dp gives a 40×40 dp box. The
            // value is read each time the block runs.
            width = Dimension.value(size.value)
            height = Dimension.value(size.value)
        }
    }
}
