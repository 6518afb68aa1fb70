package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Helper object to constrain a composable to fill its parent's height.
 */
internal object FillHeightConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            bottom.linkTo(parent.bottom)
            top.linkTo(parent.top)
            // fillToConstraints takes the height from the two links above, so removing either link
            // leaves no height to fill.
            height = Dimension.fillToConstraints
        }
    }
}
