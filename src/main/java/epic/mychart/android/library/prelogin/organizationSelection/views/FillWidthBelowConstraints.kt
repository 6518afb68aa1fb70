/*
 * Constraint block that places an element directly below aboveRef. Its width is bounded on the
 * start side by startRef's end and on the end side by endRef's start.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class FillWidthBelowConstraints(
    private val aboveRef: ConstrainedLayoutReference,
    private val endRef: ConstrainedLayoutReference,
    private val startRef: ConstrainedLayoutReference
) : ((ConstrainScope) -> Unit) {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(aboveRef.bottom)
            end.linkTo(endRef.start)
            start.linkTo(startRef.end)

            // fillToConstraints stretches the width to fill that gap instead of wrapping the
            // content.
            width = Dimension.fillToConstraints
        }
    }
}
