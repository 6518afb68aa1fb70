package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Helper class to constrain a composable to fill between the parent and a reference point.
 * Linked from top -> parent top.
 * Linked from bottom -> bottom.
 * 
 * @param reference The constrained layout reference for the bottom constraint.
 */
internal class TopAndBottomConstraints(private val reference: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    /**
     * Only vertical links are set; horizontal placement is left to the caller.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            // The bottom edge links to the reference's bottom, not its top, so the composable
            // overlaps the reference rather than ending above it.
            bottom.linkTo(reference.bottom)
        }
    }
}
