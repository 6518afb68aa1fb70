/*
 * Orders location options by country alone. Options with equal countries compare as equal, so
 * their relative order is left to the sorting algorithm that uses this comparator.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

import kotlin.comparisons.compareValues

class OrgSelectionSortComparator : Comparator<LocationOption> {
    override fun compare(first: LocationOption, second: LocationOption): Int = compareValues(first.country, second.country)
}
