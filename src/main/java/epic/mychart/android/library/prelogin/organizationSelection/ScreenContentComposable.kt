/*
 * Composable lambda object that draws the org-selection header and passes the back-press callback
 * from its constructor straight through.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composable

import epic.mychart.android.library.prelogin.organizationSelection.views.orgSelectionHeaderView

class ScreenContentComposable(private val onBackPressedOnListener : () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        orgSelectionHeaderView(onBackPressedOnListener)
    }
}
