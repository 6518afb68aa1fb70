/*
 * Holds the observable state of an organization picker: a location filter, a search term, the full
 * and preferred organization lists, and the current search results. setLocationFilter installs
 * orgFilterFunction on the search engine. With no search term typed, it lists the organizations in
 * that location directly. Otherwise it runs refreshSearchResults on a single-thread coroutine
 * dispatcher. refreshSearchResults chooses between the same two paths and swaps the result list
 * through replaceSearchResults, which first records the old result objects in
 * previousResultObjects. Organizations queued in organizationsToAdd join the preferred list and
 * are saved only when commitPendingOrganizations runs.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.brivitra.patientengagement.core.search.ISearchable
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.search.StringSearchEngine
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

data class OrgSelectionStateModel(
    val searchEngine: StringSearchEngine = StringSearchEngine(),
    val appliedLocation: MutableState<LocationOption?> = mutableStateOf(null),
    val availableLocationModel : LocationOptionModel = LocationOptionModel(),
    val searchTerm: MutableState<String> = mutableStateOf(""),
    val preferredOrganizations: SnapshotStateList<WebServer> = mutableStateListOf(),
    val organizationList : SnapshotStateList<WebServer> = mutableStateListOf(),
    val organizationSearchResultList: SnapshotStateList<SearchResult> = mutableStateListOf(),
    val organizationsToAdd: SnapshotStateList<WebServer> = mutableStateListOf(),
    val isSearching : MutableState<Boolean> = mutableStateOf(false),
    val showLocationFilters : MutableState<Boolean> = mutableStateOf(false),
    val mainViewFocusRequester: FocusRequester = FocusRequester(),
    val failedToLoadImageSet : MutableSet<Any?> = HashSet(),
    val bringIntoViewEnabled: MutableState<Boolean> = mutableStateOf(true),
    val previousResultObjects: MutableList<Any?> = mutableListOf(),
    val pendingFocusRequests: SnapshotStateList<FocusRequester> = mutableStateListOf()
    ) {

    fun commitPendingOrganizations() {
        preferredOrganizations.addAll(organizationsToAdd)
        organizationsToAdd.clear()
        WebServerPreferences.saveWebServers(preferredOrganizations)
    }

    fun setLocationFilter(locationFilter: LocationOption) {
        if (StringUtils.isNullOrWhiteSpace(searchTerm.value)) {
            // If the search term is empty & the location filter changes, we
            // need to clear out the previous results.
            organizationSearchResultList.clear()
        }

        // Stores a copy, so later changes to the caller's selectedState, which is a var, do not
        // alter the applied filter.
        appliedLocation.value = LocationOption(locationFilter.country, locationFilter.countryCode, locationFilter.states, locationFilter.selectedState)
        // From now on the engine keeps only organizations in the applied location: by state when
        // one is chosen, otherwise by country.
        searchEngine.filterFunction = this::orgFilterFunction
        if (appliedLocation.value != null && StringUtils.isNullOrWhiteSpace(searchTerm.value)) {
            // appliedLocation was just set, so only the blank term chooses this path; it appends
            // to the list cleared above and leaves previousResultObjects unchanged.
            organizationSearchResultList.addAll(buildLocationResults(appliedLocation.value!!))
        }
        else {
            // Searches queue on the single search thread; isSearching is set there and reset to
            // false by refreshSearchResults once results are replaced.
            CoroutineScope(searchDispatcher).launch {
                isSearching.value = true
                refreshSearchResults()
            }
        }
    }

    fun refreshSearchResults() {
        // A blank term with a filter lists location matches; any typed term goes to the engine,
        // which applies whatever filterFunction it currently holds.
        if(StringUtils.isNullOrWhiteSpace(searchTerm.value) && appliedLocation.value != null) {
            replaceSearchResults(buildLocationResults(appliedLocation.value!!))
        }
        else {
            replaceSearchResults(searchEngine.getSearchResults(searchTerm.value))
        }
        this.isSearching.value = false
    }

    /**
     * Every searchable must be a non-null WebServer, or the cast throws; with no location applied,
     * every organization is rejected. Example: a filter with selectedState "WI" keeps a server
     * whose locationArray holds "WI"; with no state, it keeps servers whose country equals
     * countryCode.
     */
    private fun orgFilterFunction(searchable: ISearchable?): Boolean {
        val webServer = searchable as WebServer
        val appliedLocation = appliedLocation.value ?: return false

        val countryCode = appliedLocation.countryCode
        val state = appliedLocation.selectedState

        return if(state != null) {
            webServer.locationArray.contains(state)
        } else {
            webServer.country == countryCode
        }
    }

    /**
     * The old result objects are copied out before the list is cleared, so they stay readable
     * after the swap.
     */
    private fun replaceSearchResults(results: List<SearchResult>) {
        previousResultObjects.clear()
        organizationSearchResultList.mapTo(previousResultObjects) { it.resultObject }
        organizationSearchResultList.clear()
        organizationSearchResultList.addAll(results)
    }

    // Results for a location filter alone, without a search term; US organizations also need a matching state.
    private fun buildLocationResults(locationFilter: LocationOption) : List<SearchResult> {
        val results = mutableListOf<SearchResult>()
        for(webServer in organizationList) {
            val countryCode = webServer.country
            if(locationFilter.countryCode == countryCode) {
                // For US a state is required: with selectedState null, no US organization is added
                // even when its country matches.
                if(locationFilter.countryCode == "US") {
                    if(locationFilter.selectedState != null
                        && webServer.locationArray.contains(locationFilter.selectedState)) {
                        results.add(SearchResult(webServer, 0f, "", BooleanArray(0)))
                    }
                }
                else {
                    results.add(SearchResult(webServer, 0f, "", BooleanArray(0)))
                }
            }
        }
        return results
    }

    /**
     * Example: an applied filter with code "US" and state "WI" gives "WI, US"; country "France",
     * code "FR", no state gives "France"; no filter gives the all-locations string resource.
     */
    fun getLocationLabel(context: Context) : String {
        val countryAbbrev = appliedLocation.value?.countryCode
        var countryName = appliedLocation.value?.country
        val selectedState = appliedLocation.value?.selectedState
        if(countryAbbrev != null && countryName != null) {
            countryName = if(selectedState != null) {
               "$selectedState, $countryAbbrev"
            }
            else {
                countryName
            }
        }
        else {
            countryName = context.getString(R.string.wp_org_selection_all_locations_button_text)
        }
        return "$countryName"
    }

    companion object {
        /**
         * A single shared instance whose lists and states are mutable, so every user of this
         * default sees the same changes.
         */
        val defaultState = OrgSelectionStateModel()

        // Searches run one at a time, in the order they were requested.
        private val searchDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
