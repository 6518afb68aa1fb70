package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

// A stateless ConstrainScope lambda that links the top and end to the parent's top and end.
internal object ConstrainToParentTopEnd : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        createTopEndConstraint(constrainScope)
    }

    fun createTopEndConstraint(constrainScope: ConstrainScope) {
        // Both edges link with no margin, so the content sits flush in the parent's top-end
        // corner.
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
