/*
 * Wraps the empty bottom-bar content lambda once, so callers reuse the same composable instance.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Contribution to ComposableSingletons$OrgSelectionButtonViewKt
object OrgSelectionButtonViewSingletons {
    /**
     * The getter below returns whatever this Java-visible var holds at the time of the call.
     */
    @JvmField
    var buttonContentLambda: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            880292075,
            false,
            OrgSelectionButtonContentLambda
        )

    fun getButtonContent(): Function3<RowScope, Composer, Int, Any?> = buttonContentLambda
}
