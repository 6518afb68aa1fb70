/*
 * Wraps the lazy-list spacer lambda once as a composable instance that list item code can reuse
 * through getSpacer.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Contribution to ComposableSingletons$OrgSelectionContentViewKt
object OrgSelectionContentViewSingletons {
    /**
     * Reassigning this Java-visible var changes what getSpacer returns from then on.
     */
    @JvmField
    var spacerLambda: Function3<LazyItemScope, Composer, Int, Any?> = composableLambdaInstance(
        1882893926,
        false,
        OrgSelectionSpacerLambda
    )

    fun getSpacer(): Function3<LazyItemScope, Composer, Int, Any?> = spacerLambda
}
