/*
 * Backs the alerts screen by exposing alert tray items and a toolbar flag as LiveData, logging
 * tracking events and routing clicks to a launch path. Init seeds the toolbar flag with a false
 * SingleLiveEvent and copies the tray items from alertTrayManager.data. onViewModelCreated logs
 * the screen view, then adds the external id of each AlertOption in the tray data to the manager's
 * seen set. Clicking an alert logs its type and message before posting its path.
 */
package edu.alrizo.alrizo.ui.alerts

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.ui.navigation.MainNavigationList.AlertOption
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.alerttray.AlertTrayManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

@HiltViewModel
class AlertsViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val alertTrayManager: AlertTrayManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    private val adapterItemsData = MutableLiveData<List<Any>>()
    private val shouldShowToolbarEvent: MutableLiveData<SingleLiveEvent<Boolean>> = MutableLiveData()
    private val showAlertsTrayItemsData = MutableLiveData<List<MainNavigationList>>()
    val adapterItems: LiveData<List<Any>>
        get() = adapterItemsData
    val shouldShowToolbar: LiveData<SingleLiveEvent<Boolean>>
        get() = shouldShowToolbarEvent
    val showAlertsTrayItems: LiveData<List<MainNavigationList>>
        get() = showAlertsTrayItemsData

    init {
        shouldShowToolbarEvent.value = SingleLiveEvent(false)
        // Assigned only here; no shown code updates this LiveData afterwards.
        showAlertsTrayItemsData.value = alertTrayManager.data
    }

    fun onViewModelCreated() {
        trackView()
        markItemsSeen()
    }

    fun markItemsSeen() {
        for (m in alertTrayManager.data) {
            // Only AlertOption entries carry an externalId, so other tray entries are skipped.
            if (m is AlertOption) {
                // If itemsSeen is null, the safe call skips the add and nothing is recorded.
                alertTrayManager.itemsSeen?.add(m.externalId)
            }
        }
    }

    fun onItemClick(item: AlertOption) {
        // The event-type resource string is passed as the event name, with the alert type and
        // message filling the type and detail slots.
        trackEventWithDetails(getTrackingString(R.string.alert_fragment_event_type), item.alertType, item.message)
        // postValue defers delivery to the main thread.
        _launchPath.postValue(SingleLiveEvent(item.path))
    }

    fun trackView() {
        trackEventWithDetails(
            getTrackingString(R.string.alert_fragment_event),
            getTrackingString(R.string.alert_fragment_event_type),
            getTrackingString(R.string.alert_fragment_event_detail)
        )
    }

    // region Tracking
    private fun trackEventWithDetails(event: String, eventType: String, eventDetail: String) {
        // Every event from this screen is logged under the same screen name, with the three
        // strings packed into one map by getEventDetailMap.
        trackingManager.trackEvent(getTrackingString(R.string.alert_fragment_screen_name), getEventDetailMap(event, eventType, eventDetail))
    }
    // endregion
}
