/*
 * Composable that fills a ColumnScope slot, such as sheet content, and ignores that scope. It
 * draws the location filters view with the interaction callback.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import epic.mychart.android.library.prelogin.organizationSelection.views.orgSelectionLocationFiltersView

class SheetContentComposable(private val onInteract: () -> Unit) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        orgSelectionLocationFiltersView(onInteract)
    }
}
