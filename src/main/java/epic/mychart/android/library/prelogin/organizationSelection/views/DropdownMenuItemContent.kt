package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Content lambda to render the menu item in the three-dot dropdown menu.
 * 
 * @param onPreferencesClick The callback to invoke when the menu item is clicked.
 * @param isMenuExpanded The mutable state that controls the expanded state of the dropdown menu.
 */
internal class DropdownMenuItemContent(
    private val onPreferencesClick: () -> Unit,
    private val isMenuExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            onClick = {
                isMenuExpanded.value = false
                onPreferencesClick()
            },
            content = PreferencesMenuItemLambda
        )
    }
}
