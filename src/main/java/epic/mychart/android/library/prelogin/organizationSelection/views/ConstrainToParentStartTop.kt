package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

// A stateless ConstrainScope lambda that links the start and top to the parent's start and top.
internal object ConstrainToParentStartTop : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        createStartTopConstraint(constrainScope)
    }

    fun createStartTopConstraint(constrainScope: ConstrainScope) {
        // Both edges link with no margin, so the content sits flush in the parent's top-start
        // corner.
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }
}
