/*
 * Shows the location filter sheet and keeps two copies of the choice: Compose state that drives
 * the dropdown labels, and the file-level unsavedLocation that the done button applies. Both are
 * seeded again from the applied filter, or from the first option, whenever the applied location
 * changes, because each remember is keyed on it. The state dropdown is built from whatever
 * selectedLocation holds, so it appears only while that location has states. Done passes
 * unsavedLocation to setLocationFilter and closes the sheet. The nearby and cancel buttons are
 * classic Android views hosted through AndroidView.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.DropdownMenu
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.compose.MyChartText
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

/**
 * The location picked in the filter sheet; it is applied to the search only with the done button.
 */
internal var unsavedLocation: LocationOption? = null

/**
 * The location filters in the bottom sheet: the country, for countries with states the state, and
 * the buttons to apply them, to use the device's location instead, or to cancel.
 *
 * @param onUseCurrentLocation Looks up the organizations near the device.
 */
@Composable
fun orgSelectionLocationFiltersView(onUseCurrentLocation: () -> Unit) {
    val context = LocalContext.current
    val state = OrgSelectionActivity.sharedState
    val options = state.availableLocationModel.locationOptionsList
    val allLocations = context.getString(R.string.wp_org_selection_all_locations_button_text)
    // The sheet starts from the applied filter, or from the first country.
    val applied = state.appliedLocation.value
    // With no applied filter and an empty options list there is nothing to start from, so the
    // composable returns early and the sheet stays empty.
    val start = applied ?: options.firstOrNull() ?: return
    // The write to unsavedLocation sits inside remember, so it runs only when applied changes.
    // Ordinary recompositions therefore keep the user's unapplied picks. A copy of start is stored
    // rather than start itself.
    val selectedLocation = remember(applied) {
        unsavedLocation = start.copy()
        mutableStateOf(start)
    }
    val selectedText = remember(applied) { mutableStateOf(start.country) }
    // A start location with no selected state shows the "all locations" text in the state
    // dropdown.
    val selectedState = remember(applied) { mutableStateOf(start.selectedState ?: allLocations) }
    // These flags are not keyed on applied, so a change of filter leaves an open menu open.
    val countryMenuExpanded = remember { mutableStateOf(false) }
    val stateMenuExpanded = remember { mutableStateOf(false) }

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        LocationDropdown(selectedText.value, countryMenuExpanded) {
            // The fixed width and capped height give the lazy list bounded constraints inside the
            // menu; a long country list scrolls within 320 dp.
            LazyColumn(modifier = Modifier.width(280.dp).heightIn(max = 320.dp)) {
                // Lazy list keys must be unique, so each countryCode may appear only once in the
                // options.
                items(
                    count = options.size,
                    key = { options[it].countryCode },
                    itemContent = LocationSheetItemContent(options, selectedLocation, selectedText, countryMenuExpanded)
                )
            }
        }
        // orEmpty turns a null states list into an empty one, so countries without states simply
        // skip the second dropdown.
        val states = selectedLocation.value.states.orEmpty()
        if (states.isNotEmpty()) {
            LocationDropdown(selectedState.value, stateMenuExpanded) {
                LazyColumn(modifier = Modifier.width(280.dp).heightIn(max = 320.dp)) {
                    items(
                        count = states.size,
                        key = { states[it] },
                        itemContent = LocationItemContent(states, selectedState, stateMenuExpanded)
                    )
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The factory is remembered against the callback, so it is rebuilt only when a
            // different callback is passed in.
            AndroidView(factory = remember(onUseCurrentLocation) { NearbyOrgsButtonFactory(context, onUseCurrentLocation) })
            AndroidView(factory = remember { CancelButtonFactory(context) })
            // When unsavedLocation is null the applied filter is left untouched, but the sheet
            // still closes.
            TextButton(onClick = {
                unsavedLocation?.let { state.setLocationFilter(it) }
                state.showLocationFilters.value = false
            }) {
                MyChartText(context.getString(R.string.wp_generic_done))
            }
        }
    }
}

/**
 * A dropdown showing the chosen value; the menu holds the choices.
 */
@Composable
private fun LocationDropdown(text: String, menuExpanded: MutableState<Boolean>, menu: @Composable () -> Unit) {
    // The Box anchors the menu to the button that shows the current value.
    Box {
        TextButton(onClick = { menuExpanded.value = true }) {
            MyChartText(text)
        }
        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
            menu()
        }
    }
}
