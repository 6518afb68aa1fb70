/*
 * A constraint block that aligns a composable's top edge with the top of a given reference.
 * OrgSelectionButtonView uses it to start the white bar where the button container starts.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopToReferenceTopConstraint(
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        linkTopToReferenceTop(constrainAs)
    }

    private fun linkTopToReferenceTop(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(reference.top)
        }
    }
}
