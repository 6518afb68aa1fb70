/*
 * Fetches a patient's alerts and inline alerts over GraphQL on the IO dispatcher and turns them
 * into AlertOption lists. It publishes them through two StateFlows and the alert tray. fetchAlerts
 * stores alertOptions and passes them, with announcements, to the tray through updateAlertTray. It
 * then recomputes showAlertBadge on Main and emits a badge event. fetchInlineAlerts drops ids
 * closed through onCloseInlineAlert, which are kept per patient id, sorts the rest and publishes
 * them. onLogout clears the stored lists, the closed-id map and the tray.
 */
package edu.alrizo.alrizo.utility.alerts

import androidx.compose.runtime.internal.StabilityInferred
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.data.model.graphql.AlertInlineQuery
import edu.alrizo.alrizo.data.model.graphql.GetAlertsResultQuery
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.ui.navigation.forInlineAlert
import edu.alrizo.alrizo.ui.navigation.fromAlert
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.alerttray.AlertTrayManager
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class AlertsManagerImpl @Inject constructor(
     val identityManager: IdentityManager,
     val alertTrayManager: AlertTrayManager,
     val announcementsManager: AnnouncementsManager,
     val trackingManager: TrackingManager,
     val resourceProvider: ResourceProvider
    ) : AlertsManager {

    /**
     * Set inside the IO coroutine and cleared on every exit path, so fetchAlerts returns at once
     * while a fetch is marked as running.
     */
    private var isFetchingAlerts = false
    override var showAlertBadge = false
    private var isFetchingInlineAlerts = false

    var alertOptions: List<MainNavigationList.AlertOption> = listOf()
    /**
     * Carries a fresh SingleLiveEvent(true) after each badge recomputation. Observers read
     * showAlertBadge for the actual value.
     */
    private val _updateAlertsBadgeFlow = MutableStateFlow(SingleLiveEvent(false))

    /**
     * Maps a patient id to the inline alert ids that patient closed, so closing an alert for one
     * patient never hides it for another.
     */
    private val seenAlertIds = mutableMapOf<String, MutableSet<String>>()

    override var inlineAlerts: List<MainNavigationList.AlertOption> = listOf()
    private val _showInlineAlertsFlow = MutableStateFlow(inlineAlerts)

    override val showInlineAlertsFlow: StateFlow<List<MainNavigationList.AlertOption>>
        get() = _showInlineAlertsFlow

    /**
     * Returns the closed-id set of the current patient, creating and storing an empty one on first
     * use. Returns null when no patient is loaded, and callers then record and filter nothing.
     */
    private fun getOrCreateSeenAlertIds(): MutableSet<String>? {
        identityManager.getPatient()?.id?.let { patientId ->
            return seenAlertIds[patientId]
                ?: mutableSetOf<String>().also { ids -> seenAlertIds[patientId] = ids }
        }
        return null
    }

    private fun List<Alert>.toAlertOptions(): List<MainNavigationList.AlertOption> {
        val alertOptions = mutableListOf<MainNavigationList.AlertOption>()
        for (alert in this@toAlertOptions) {
            alertOptions.add(MainNavigationList.AlertOption().fromAlert(alert))
        }
        return alertOptions
    }

    private fun List<Alert>.toInlineAlertOptions(): List<MainNavigationList.AlertOption> {
        val inlineAlertOptions = mutableListOf<MainNavigationList.AlertOption>()
        for (alert in this@toInlineAlertOptions) {
            inlineAlertOptions.add(MainNavigationList.AlertOption().forInlineAlert(alert))
        }
        return inlineAlertOptions
    }

    override val updateAlertsBadgeFlow: StateFlow<SingleLiveEvent<Boolean>>
        get() = _updateAlertsBadgeFlow

    private suspend fun updateAlertBadge() {
        // True when some option's externalId is missing from the tray's seen items. With options a
        // and b and seen {a}, b is unseen and the badge shows. If itemsSeen is null, contains
        // yields null, the comparison with false fails, and no badge shows.
        showAlertBadge = alertOptions.any { option -> alertTrayManager.itemsSeen?.contains(option.externalId) == false }
        _updateAlertsBadgeFlow.emit(SingleLiveEvent(true))
    }

    override fun fetchAlerts() {
        if(isFetchingAlerts) return
        // Switching thread to background for calling the alerts API
        CoroutineScope(Dispatchers.IO).launch {
            isFetchingAlerts = true
            // Without an access token or a patient id, the flag is reset before returning so later
            // calls are not blocked.
            val token = identityManager.getIdentity()?.accessToken ?: run {
                isFetchingAlerts = false
                return@launch
            }
            identityManager.getPatient()?.id ?: run {
                isFetchingAlerts = false
                return@launch
            }
            // getPatient is read again here, and an empty string fills the query template's second
            // placeholder.
            val query = String.format(GetAlertsResultQuery.MAIN.value, identityManager.getPatient()?.id, "")
            when (val result = RepositoryProvider.graphQLRepository.postQueryGetAlerts(token, GraphQLRequest(query))) {
                is ResponseData.Success -> {
                    // A null alerts field is treated as an empty list, so the tray and badge are
                    // cleared instead of kept.
                    alertOptions = (result.value.alerts ?: listOf()).toAlertOptions()
                    updateAlertTray()
                }
                is ResponseData.Failure -> {
                    // A failed request also empties alertOptions, so the badge computed next is
                    // false.
                    alertOptions = listOf()
                    trackingManager.trackEvent(
                        resourceProvider.getString(R.string.screen_name_background_error),
                        getEventDetailMap(
                            event = resourceProvider.getString(R.string.event_error_server),
                            eventType = resourceProvider.getString(R.string.event_type_api_failure),
                            eventDetail = resourceProvider.getString(R.string.event_detail_graphql_get_alerts)
                        )
                    )
                }
            }
            // Switch back to the Main dispatcher for updating data
            CoroutineScope(Dispatchers.Main).launch {
                // Runs after the when block, so the badge reflects either the new alerts or the
                // empty list left by a failure.
                updateAlertBadge()
            }
            // Cleared once the Main coroutine is launched, without waiting for the badge update to
            // finish.
            isFetchingAlerts = false
        }
    }

    override fun fetchInlineAlerts() {
        if(isFetchingInlineAlerts) return
        // Switching thread to background for calling the inline alerts API
        CoroutineScope(Dispatchers.IO).launch {
            isFetchingInlineAlerts = true

            val token = identityManager.getIdentity()?.accessToken ?: run {
                isFetchingInlineAlerts = false
                return@launch
            }

            // Unlike fetchAlerts, a missing patient does not stop this call: a null id goes into
            // the query as is.
            val query  = String.format(AlertInlineQuery.MAIN.value, identityManager.getPatient()?.id, "")
            when (val result = RepositoryProvider.graphQLRepository.postQueryGetAlertsInline(token, GraphQLRequest(query))) {
                is ResponseData.Success -> {
                    // Drops alerts whose externalId the current patient already closed. If there
                    // is no patient, nothing is filtered because the null result is not equal to
                    // true.
                    val sortedList = result.value
                        .filterNot { getOrCreateSeenAlertIds()?.contains(it.externalId) == true }
                        .sortedWith(AlertsManagerImplFetchInlineAlertsInvokeSuspendLambdaLambdaLambdaInlinedSortedByClosure1x5x4x3x1())
                    val inlineAlertOptions = sortedList.toInlineAlertOptions()
                    inlineAlerts = inlineAlertOptions
                    // inlineAlerts is assigned on the IO thread, while the flow value is set on
                    // Main.
                    CoroutineScope(Dispatchers.Main).launch { _showInlineAlertsFlow.value = inlineAlertOptions }

                }
                is ResponseData.Failure -> {
                    inlineAlerts = listOf()
                    // On failure, both the stored list and the flow are emptied so no stale inline
                    // alerts stay visible.
                    CoroutineScope(Dispatchers.Main).launch { _showInlineAlertsFlow.value = listOf() }
                    trackingManager.trackEvent(
                        resourceProvider.getString(R.string.screen_name_background_error),
                        getEventDetailMap(
                            event = resourceProvider.getString(R.string.event_error_server),
                            eventType = resourceProvider.getString(R.string.event_type_api_failure),
                            eventDetail = resourceProvider.getString(R.string.event_detail_graphql_get_alerts_inline)
                        )
                    )
                }
            }

            isFetchingInlineAlerts = false
        }
    }

    /**
     * Only records the id for the next fetchInlineAlerts. The currently published list and flow
     * are left unchanged.
     */
    override fun onCloseInlineAlert(inlineAlertId: String) {
        getOrCreateSeenAlertIds()?.add(inlineAlertId)
    }

    override fun onLogout() {
        inlineAlerts = listOf()
        alertOptions = listOf()
        seenAlertIds.clear()
        alertTrayManager.clear()
    }

    override fun updateAlertTray() {
        // The tray receives the fetched alerts first, followed by the announcements, as one
        // flattened list.
        alertTrayManager.setData(listOf(
            alertOptions,
            announcementsManager.getAnnouncements(true)
        ).flatten())
    }

}
