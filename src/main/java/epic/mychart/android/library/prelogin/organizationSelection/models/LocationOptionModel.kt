/*
 * Keeps location choices in a Compose snapshot list, so reading composables see additions, and
 * looks choices up by country code.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

data class LocationOptionModel(val locationOptionsList: SnapshotStateList<LocationOption> = mutableStateListOf()) {
    fun addLocationOptions(locationOptions: List<LocationOption>) {
        locationOptionsList.addAll(locationOptions)
    }

    fun findLocationOption(countryCode: String) : LocationOption {
        // Matches the code exactly and throws NoSuchElementException when nothing matches;
        // containsCountryCode can be checked first, though it ignores case.
        return locationOptionsList.first { it.countryCode == countryCode}
    }

    fun containsCountryCode(countryCode: String) : Boolean {
        return locationOptionsList.any { it.countryCode.equals(countryCode, ignoreCase = true) }
    }
}
