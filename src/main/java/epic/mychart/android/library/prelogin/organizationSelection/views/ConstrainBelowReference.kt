package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

// A ConstrainScope lambda that centers horizontally in the parent and links the top to the bottom of the given reference.
internal class ConstrainBelowReference(private val reference: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        createBelowReferenceConstraint(constrainScope)
    }

    fun createBelowReferenceConstraint(constrainScope: ConstrainScope) {
        // Horizontal centering and the vertical link are independent, so the order of these two
        // calls does not matter.
        constrainScope.centerHorizontallyTo(constrainScope.parent)
        // The reference must be created in the same ConstraintLayout as the content being
        // constrained.
        constrainScope.top.linkTo(reference.bottom)
    }
}
