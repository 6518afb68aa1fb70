/*
 * Constraint block that pins an element to its parent's top and centers it horizontally between
 * two neighbors. Its end links to one neighbor's start, and its start links to the other
 * neighbor's end.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * The constructor takes the end-side neighbor before the start-side one, so check the argument
 * order at each call site.
 */
internal class CenterHorizontalBetweenConstraints(private val endNeighbor: ConstrainedLayoutReference, private val startNeighbor: ConstrainedLayoutReference) :
    ((ConstrainScope) -> Unit) {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            centerHorizontallyTo(parent)
            top.linkTo(parent.top)
            end.linkTo(endNeighbor.start)
            start.linkTo(startNeighbor.end)
        }
    }
}
