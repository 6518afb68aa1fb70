/*
 * Runs the search screen. It loads popular search terms once, sends user queries to the content
 * repository and turns the outcome into a list of cells posted to adapterItems. Entry points such
 * as setQuery, onClicked and loadData lead into loadQueryResults or loadSearchTerms, which update
 * query, searchTerms, searchResults and hasError. refreshState then reads those fields to pick a
 * SearchViewState, and publishState builds the matching cells. The loading flag, managed by
 * setLoading, stops a new query load from starting while another load is running.
 */
package edu.alrizo.alrizo.ui.search

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.search.SearchArticleActivity
import edu.alrizo.alrizo.activity.search.SearchPhysicianActivity
import edu.alrizo.alrizo.activity.search.SearchSyndicatedActivity
import edu.alrizo.alrizo.activity.search.SearchVideoActivity
import edu.alrizo.alrizo.data.model.Category
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.SearchResult
import edu.alrizo.alrizo.data.model.SearchTerm
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.fragment.content.ContentType
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.activity.map.MapsActivity
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellSearchHeader
import edu.alrizo.alrizo.ui.model.cell.CellSearchItem
import edu.alrizo.alrizo.ui.model.cell.CellSearchResult
import edu.alrizo.alrizo.ui.model.cell.CellSearchTerm
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import edu.alrizo.alrizo.utility.UserPreferences
import kotlinx.coroutines.launch

/**
 * Holds search state in plain fields and exposes only LiveData to observers, posting every update
 * with postValue.
 */
class SearchViewModel(application: Application, identity: Identity?, patient: Patient?) :
    BaseViewModel(application, identity, patient) {

    private val mutableLoadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> get() = mutableLoadingState
    private val mutableAdapterItems = MutableLiveData<List<Any>>()
    val adapterItems: LiveData<List<Any>> get() = mutableAdapterItems
    /**
     * Posted when a popular term is tapped or when setQuery only echoes the text, so the search
     * field shows the current query.
     */
    private val mutableSearchText = MutableLiveData<SingleLiveEvent<String?>>()
    val searchText: LiveData<SingleLiveEvent<String?>> get() = mutableSearchText

    /**
     * A null query is what selects the NoQuery state, which shows popular terms and locations
     * instead of results.
     */
    var query: String? = null
    var searchTerms: List<SearchTerm>? = null
    /**
     * Starts empty rather than null, is replaced after each successful search and is reset to
     * empty when the query is cleared.
     */
    var searchResults: List<SearchResult>? = emptyList()
    /**
     * Set when a search request fails; cleared by a successful search or a retry tap.
     */
    var hasError = false
    var loading = false

    /**
     * Turning loading on succeeds only when no load is running: with loading already true,
     * setLoading() returns false and posts nothing. setLoading(false) always clears the flag and
     * posts the change. The return value tells callers whether they now own the load.
     */
    private fun setLoading(status: Boolean = true): Boolean {
        // prevent reentrant loading blocks if not told to force a flag change
        if (!status || !loading) {
            loading = status
            mutableLoadingState.postValue(loading)
            return true
        }
        return false
    }

    private fun reportError(message: String) {
        trackTechnicalError(getTrackingString(R.string.screen_name_search), message)
    }

    private fun trackSearchEvent(eventType: String, eventDetail: Any?) {
        TealiumHelper.trackEvent(
            getTrackingData(
                getTrackingString(R.string.screen_name_search),
                mapOf(
                    "event" to getTrackingString(R.string.event_detail_search),
                    "event_type" to eventType,
                    "event_detail" to eventDetail
                )
            )
        )
    }

    /**
     * Returns null when the category or its name is null, true for "staff" in any letter case, and
     * false otherwise.
     */
    fun isStaffCategory(category: Category?): Boolean? {
        return when (category?.name?.uppercase()) {
            "STAFF" -> true
            null -> null
            else -> false
        }
    }

    /**
     * Terms are fetched only while none are held and no load is running, so a failed fetch is
     * retried on the next call. refreshState runs in every case so the list matches the current
     * fields.
     */
    override suspend fun loadData(application: Application) {
        if (searchTerms.isNullOrEmpty() && setLoading()) {
            loadSearchTerms(application)
            setLoading(false)
        }
        refreshState()
    }

    fun publishState(state: SearchViewState) {
        val items = when (state) {
            // Popular terms come first, then the locations section.
            SearchViewState.NoQuery -> buildPopularTermItems() + buildLocationItems()
            SearchViewState.QueryWithError -> listOf(ERROR_CELL)
            SearchViewState.QueryWithNoResults -> listOf(NO_RESULTS_CELL)
            SearchViewState.QueryWithResults -> buildResultItems()
        }
        mutableAdapterItems.postValue(items)
    }

    fun onClicked(item: Any) {
        if (item is CellErrorOrEmpty) {
            when (item.actionType) {
                CellErrorOrEmpty.Action.RETRY -> {
                    // loadSearchResults sets the flag again if the new request also fails.
                    hasError = false
                    launch { loadQueryResults() }
                }
                else -> {}
            }
        } else if (item is CellSearchItem) {
            when (item.action) {
                CellSearchItem.Action.LAUNCH_MAPS -> launchMaps()
                else -> {}
            }
        } else if (item is CellSearchTerm) {
            // Tapping a popular term makes it the query and runs a search with it.
            query = item.searchTerm.name
            mutableSearchText.postValue(SingleLiveEvent(query))
            launch { loadQueryResults() }
        } else if (item is CellSearchResult) {
            // The tapped cell is matched to the stored result by id; if no stored result has that
            // id, nothing opens.
            searchResults?.firstOrNull { searchResult -> searchResult.id == item.id }?.let {
                openResult(it)
            }
        }
    }

    fun launchMaps() {
        onNewIntent(AppIntent(Intent(getApplication<Application>(), MapsActivity::class.java).also {
            it.putExtra("IS_CAMPUSES", true)
        }))
    }

    fun openResult(result: SearchResult) {
        // The type is uppercased and compared with ContentType names, so "recipeVideo" becomes
        // RECIPEVIDEO and opens the video screen. A null or unknown type gives no intent, and
        // nothing is launched.
        val intent = result.type?.uppercase()?.let {
            when (ContentType.values().firstOrNull { type -> type.name == it }) {
                ContentType.VIDEO, ContentType.RECIPEVIDEO -> Intent(getApplication<Application>(), SearchVideoActivity::class.java)
                ContentType.ARTICLE, ContentType.RECIPE -> Intent(getApplication<Application>(), SearchArticleActivity::class.java)
                ContentType.SYNDICATED -> Intent(getApplication<Application>(), SearchSyndicatedActivity::class.java)
                ContentType.BIO -> Intent(getApplication<Application>(), SearchPhysicianActivity::class.java)
                else -> null
            }
        }
        intent?.let {
            it.putExtra("SEARCH_RESULT", result)
            onNewIntent(AppIntent(it))
        }
    }

    /**
     * With updatePopup set, a non-empty query searches and an empty one reloads the default data.
     * Without it, isCleared resets the query to null and empties the results so the default state
     * returns. Otherwise the text is only echoed back to searchText, with no search.
     */
    fun setQuery(newQuery: String, updatePopup: Boolean = true, isCleared: Boolean = false) {
        query = newQuery
        if (updatePopup) {
            if (newQuery.isNotEmpty()) {
                launch { loadQueryResults() }
            } else {
                launch { loadData(getApplication<Application>()) }
            }
        } else if (isCleared) {
            query = null
            searchResults = emptyList()
            launch { loadData(getApplication<Application>()) }
        } else {
            mutableSearchText.postValue(SingleLiveEvent(query))
        }
    }

    fun buildLocationItems(): List<Any> {
        val items = mutableListOf<Any>()
        items.add(CellSearchHeader(VarArgResourceString(R.string.fragment_search_header_locations)))
        items.add(
            CellSearchItem(
                VarArgResourceString(R.string.fragment_search_find_all_locations),
                icon = R.drawable.alrizo_universal_general_icon_location,
                action = CellSearchItem.Action.LAUNCH_MAPS
            )
        )
        return items
    }

    fun buildPopularTermItems(): List<Any> {
        val items = mutableListOf<Any>()
        // The header is added whenever terms is non-null, even if the list is empty.
        searchTerms?.let { terms ->
            items.add(CellSearchHeader(VarArgResourceString(R.string.fragment_search_header_popular)))
            items.addAll(
                terms.map { CellSearchTerm(it) }
            )
        }
        return items
    }

    fun buildResultItems(): List<Any> {
        val items = mutableListOf<Any>()
        // A results view is tracked each time the result cells are built.
        searchResults?.let { results ->
            trackView(getTrackingString(R.string.screen_name_search_results))
            items.addAll(
                results.map {
                    CellSearchResult(
                        id = it.id,
                        title = HtmlUtils.fromHtml(it.name),
                        imageUri = it.imageUri,
                        description = it.description,
                        definition = when (it.category?.name?.uppercase()) {
                            "STAFF" -> it.definition
                            else -> it.category?.name
                        },
                        category = it.category
                    )
                }
            )
        }
        return items
    }

    suspend fun loadQueryResults() {
        // Returns at once if a load is already running. The list is cleared first so stale cells
        // disappear. The query is trimmed and the wildcard appended, so " knee " is sent as
        // "knee*". A blank query sends no request, and the list stays empty until another refresh.
        if (setLoading()) {
            mutableAdapterItems.postValue(emptyList())
            query?.trim()?.let { validQuery ->
                if (validQuery.isNotEmpty()) {
                    loadSearchResults(getApplication<Application>(), validQuery + WILDCARD_CHAR)
                }
            }
            setLoading(false)
        }
    }

    suspend fun loadSearchResults(application: Application, query: String) {
        when (val result = RepositoryProvider.contentRepository.search(
            UserPreferences(application).prefDeviceId,
            query
        )) {
            is ResponseData.Success -> {
                hasError = false
                // A null result list is stored as empty. The tracked event type is the sent query,
                // including the wildcard, and the detail is the result count.
                searchResults = result.value.results ?: emptyList()
                searchResults?.size?.let {
                    trackSearchEvent(query.trim(), it)
                }
            }
            is ResponseData.Failure -> hasError = true
        }
        // Runs after both success and failure so the list shows results, no results or the error
        // cell.
        refreshState()
    }

    suspend fun loadSearchTerms(application: Application) {
        // On failure searchTerms keeps its previous value, and the error is reported only when a
        // message is present.
        when (val result = RepositoryProvider.contentRepository.searchTerms(
            UserPreferences(application).prefDeviceId
        )) {
            is ResponseData.Success -> searchTerms = result.value.terms
            is ResponseData.Failure -> result.errorMessage?.let { reportError(it) }
        }
    }

    /**
     * No query gives NoQuery. An error is reported and shows the retry cell. Otherwise a null or
     * empty result list gives the no-results cell, and anything else gives the result cells.
     */
    fun refreshState() {
        if (query != null) {
            if (!hasError) {
                publishState(
                    when (searchResults.isNullOrEmpty()) {
                        true -> SearchViewState.QueryWithNoResults
                        else -> SearchViewState.QueryWithResults
                    }
                )
            } else {
                reportError(ERROR_CELL.message.format(getApplication<Application>()))
                publishState(SearchViewState.QueryWithError)
            }
        } else {
            publishState(SearchViewState.NoQuery)
        }
    }

    companion object {
        /**
         * Shared by every refresh. Its NONE action means tapping it does nothing, while
         * ERROR_CELL's RETRY action makes onClicked run the query again.
         */
        val NO_RESULTS_CELL = CellErrorOrEmpty(
            VarArgResourceString(R.string.fragment_search_no_data_found_subtitle_label),
            VarArgResourceString(R.string.fragment_search_no_data_found_subtitle_message),
            R.drawable.layer_list_info_icon_phone_alert,
            VarArgResourceString(R.string.empty),
            CellErrorOrEmpty.Action.NONE
        )
        val ERROR_CELL = CellErrorOrEmpty(
            VarArgResourceString(R.string.fragment_search_error_retrieving_search_results),
            VarArgResourceString(R.string.fragment_search_error_retrieving_search_result_subtitle_label),
            R.drawable.layer_list_error_icon_phone_alert,
            VarArgResourceString(R.string.retry),
            CellErrorOrEmpty.Action.RETRY
        )
        /**
         * Appended to every trimmed query before it is sent.
         */
        const val WILDCARD_CHAR = '*'
    }
}
