package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// The content for each location item in the list: a dropdown menu item that shows the location name
// and selects that location when clicked
fun LocationItemContent(
    items: List<String>,
    selectedLocation: MutableState<String>,
    menuExpanded: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    // The click action is only rebuilt when the item changes
    val onClick = remember(item) { LocationItemClickAction(selectedLocation, item, menuExpanded) }

    DropdownMenuItem(onClick = onClick) {
        // Only the name is shown here; the click action handles selection.
        LocationItemText(item)
    }
}
