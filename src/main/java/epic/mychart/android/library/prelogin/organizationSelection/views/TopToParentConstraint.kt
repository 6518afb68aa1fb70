package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Helper object to constrain a composable to the top of its parent.
 */
internal object TopToParentConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Only the top edge is linked; height and horizontal placement stay unconstrained.
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
