package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

// The content for each location option in the list: a dropdown menu item that shows the country name
// and selects that option when clicked
fun LocationSheetItemContent(
    items: List<LocationOption>,
    selectedLocation: MutableState<LocationOption>,
    selectedText: MutableState<String>,
    menuExpanded: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    // The click action is rebuilt when the selected location, the item or the selected text changes
    val onClick = remember(selectedLocation, item, selectedText) {
        // menuExpanded is not a remember key, so a new menuExpanded state object would stay
        // captured in the old action until another key changes.
        LocationSheetItemClickAction(selectedLocation, item, selectedText, menuExpanded)
    }

    DropdownMenuItem(onClick = onClick) {
        LocationSheetItemText(item)
    }
}
