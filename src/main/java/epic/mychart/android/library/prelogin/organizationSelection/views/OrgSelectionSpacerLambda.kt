/*
 * Supplies a lazy-list item that renders an empty spacer.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Its height comes only from the padding: 8 dp above plus 8 below, 16 dp in all.
 */
internal val OrgSelectionSpacerLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.padding(Dp(8f)))
}
