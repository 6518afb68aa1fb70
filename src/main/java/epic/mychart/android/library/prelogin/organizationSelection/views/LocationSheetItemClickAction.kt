package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

// The OnClick action for a location option in the dropdown menu - when clicked,
// it selects the option, shows its country as the selected text, closes the menu
// and stores the option as the unsaved location.
internal class LocationSheetItemClickAction(
    private val selectedLocation: MutableState<LocationOption>,
    private val location: LocationOption,
    private val selectedText: MutableState<String>,
    private val menuExpanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        selectLocationAndClose()
    }

    fun selectLocationAndClose() {
        // The option, its country text and the closed menu are set together so the dropdown stays
        // consistent.
        selectedLocation.value = location
        selectedText.value = location.country
        menuExpanded.value = false
        // Here the whole unsavedLocation is replaced with the option, unlike the string item
        // action, which only updates its selected state.
        unsavedLocation = location
    }
}
