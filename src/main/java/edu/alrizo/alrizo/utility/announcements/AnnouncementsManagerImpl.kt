/*
 * Fetches announcements over GraphQL in a background coroutine and keeps the full mapped list in
 * memory. It also publishes an ordered list, with closed ids removed, through a StateFlow. Closed
 * ids stay in a set that both the fetch result and getAnnouncements filter against, and
 * onCloseAnnouncement republishes from the stored list without a new request. The ordering puts
 * critical announcements first, with each group sorted by ascending priority. onLogout resets the
 * stored list, the flow and the closed set.
 */
package edu.alrizo.alrizo.utility.announcements

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.Announcement
import edu.alrizo.alrizo.data.model.graphql.AnnouncementQuery
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.ui.navigation.fromAnnouncement
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AnnouncementsManagerImpl @Inject constructor(
    private val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val resourceProvider: ResourceProvider,
) : AnnouncementsManager {

    /**
     * Checked and set before the coroutine starts, so a second call is skipped while a fetch runs.
     */
    private var isFetching = false

    private val mutableAnnouncements = MutableStateFlow<List<MainNavigationList.AnnouncementOption>>(emptyList())
    /**
     * Holds every fetched announcement, closed ones included; filtering happens only when the list
     * is read.
     */
    private var announcements: List<MainNavigationList.AnnouncementOption> = emptyList()

    // Save the IDs of the announcements that are closed by the user
    private val closedAnnouncementIds = mutableSetOf<Float>()

    /**
     * Maps each Announcement through fromAnnouncement and keeps the input order.
     */
    fun List<Announcement>.mapToAnnouncementOptions(): List<MainNavigationList.AnnouncementOption> =
        map { MainNavigationList.AnnouncementOption().fromAnnouncement(it) }

    override fun fetchAnnouncements() {
        if (isFetching) {
            return
        }
        isFetching = true
        CoroutineScope(Dispatchers.IO).launch {
            // Without an access token the flag is reset, no request is sent and the flow keeps its
            // old value.
            val accessToken = identityManager.identity?.accessToken ?: run {
                isFetching = false
                return@launch
            }

            when (val response = RepositoryProvider.graphQLRepository
                .postQueryGetAnnouncements(accessToken, GraphQLRequest(AnnouncementQuery.MAIN.value))) {
                is ResponseData.Success -> {
                    // Stores the unfiltered result, so getAnnouncements can later apply the closed
                    // set itself.
                    announcements = response.value.mapToAnnouncementOptions()
                    // critical is compared with true, so a false or null value counts as regular.
                    // For example, id 1 (critical, priority 2), id 2 (regular, priority 1) and id
                    // 3 (critical, priority 1) come out as 3, 1, 2.
                    val criticalAnnouncements = response.value.filter { it.id !in closedAnnouncementIds && it.critical == true }
                        .sortedBy { it.priority }
                    val regularAnnouncements = response.value.filter { it.id !in closedAnnouncementIds && it.critical != true }
                        .sortedBy { it.priority }.let {
                            buildList {
                                addAll(criticalAnnouncements)
                                addAll(it)
                            }
                        }.mapToAnnouncementOptions()

                    // The flow is set in a separate Main-dispatcher coroutine, so isFetching may
                    // be reset below before this value is published.
                    CoroutineScope(Dispatchers.Main).launch {
                        mutableAnnouncements.value = regularAnnouncements
                    }
                }
                is ResponseData.Failure -> {
                    // On failure both the stored list and the flow are emptied, and an API failure
                    // event is tracked with the announcements detail.
                    CoroutineScope(Dispatchers.Main).launch {
                        announcements = emptyList()
                        mutableAnnouncements.value = emptyList()
                    }
                    trackingManager.trackEvent(
                        resourceProvider.getString(R.string.screen_name_background_error),
                        getEventDetailMap(
                            resourceProvider.getString(R.string.event_error_server),
                            resourceProvider.getString(R.string.event_type_api_failure),
                            resourceProvider.getString(R.string.event_detail_graphql_get_announcements)
                        )
                    )
                }
            }
            // Reached after either branch, which lets the next fetchAnnouncements call start a new
            // request.
            isFetching = false
        }
    }

    override fun getAnnouncements(notClosed: Boolean): List<MainNavigationList.AnnouncementOption> {
        val filteredAnnouncements = if (notClosed) {
            // A true notClosed keeps only the ids that are not in the closed set.
            announcements.filter { announcement -> announcement.id !in closedAnnouncementIds }
        } else {
            announcements.filter { it.id !in closedAnnouncementIds }
        }

        // On the option type critical is a plain Boolean. The result lists all critical options in
        // ascending priority, followed by the regular ones in ascending priority.
        val criticalFilteredAnnouncements = filteredAnnouncements
            .filter { it.critical }
            .sortedBy { it.priority }
        val regularFilteredAnnouncements = filteredAnnouncements
            .filter { !it.critical }
            .sortedBy { it.priority }

        return criticalFilteredAnnouncements + regularFilteredAnnouncements
    }

    override fun getAnnouncementsFlow(): StateFlow<List<MainNavigationList.AnnouncementOption>> = mutableAnnouncements

    override fun onCloseAnnouncement(id: Float) {
        // Ids are kept as Float, and adding an id that is already closed changes nothing.
        closedAnnouncementIds.add(id)
        // Republishes from the stored list on the caller's thread, so the closed announcement
        // disappears without a refetch.
        mutableAnnouncements.value = getAnnouncements(false)
    }

    override fun onLogout() {
        announcements = emptyList()
        // The flow is reset here, so the next session does not see the previous list.
        mutableAnnouncements.value = emptyList()
        closedAnnouncementIds.clear()
    }
}
