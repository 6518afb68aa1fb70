/*
 * A stateless constraint block, shared as a singleton, that pins a composable's bottom edge to its
 * parent's bottom in a ConstraintLayout.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object BottomToParentBottomConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        linkBottomToParentBottom(constrainAs)
    }

    private fun linkBottomToParentBottom(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
        }
    }
}
