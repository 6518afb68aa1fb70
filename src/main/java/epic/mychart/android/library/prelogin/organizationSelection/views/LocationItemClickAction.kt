package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState

// The OnClick action for a location item in the dropdown menu - when clicked,
// it sets the selected dropdown to display the clicked location, closes the menu
// and stores the location on the unsaved location.
internal class LocationItemClickAction(
    private val selectedLocation: MutableState<String>,
    private val locationName: String,
    private val menuExpanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        selectLocation()
    }

    fun selectLocation() {
        // The dropdown text changes right away, but only the unsaved location is updated, not any
        // saved choice.
        selectedLocation.value = locationName
        menuExpanded.value = false
        // This sets the selected state of the package-level unsavedLocation rather than replacing
        // it.
        unsavedLocation?.selectedState = locationName
    }
}
