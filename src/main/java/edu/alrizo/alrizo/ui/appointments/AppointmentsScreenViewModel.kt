/*
 * Chooses which appointments pager tab to show and tells the screen when to refresh its pages. In
 * init, manageHasAppointments runs before loadData so that currentTabIndex already knows whether
 * upcoming appointments exist. If none are known yet, a one-shot listener switches to the upcoming
 * tab once they arrive. pagerPosition carries the page index and updatebundles carries a refresh
 * event to observers. Once the user picks a tab, tabUserSelected makes that choice override the
 * default choice between the upcoming and get-care tabs.
 */
package edu.alrizo.alrizo.ui.appointments

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.alrizo.patient.R
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.navigation.FeatureNavigationKey
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

@HiltViewModel
class AppointmentsScreenViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager,
    private val appointmentsManager: AppointmentsManager,
    alertsManager: AlertsManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Becomes true only when appointments are found or reported by the listener, and nothing here
     * sets it back to false.
     */
    private var hasUpcomingAppointments = false
    /**
     * Once true, currentTab and currentTabIndex follow the user's choice instead of
     * hasUpcomingAppointments.
     */
    private var tabUserSelected = false
    private var lastNavigationKey: FeatureNavigationKey? = null
    val pagerPosition = MutableLiveData<Int>()
    val showInlineAlerts: LiveData<List<MainNavigationList.AlertOption>> =
        alertsManager.showInlineAlertsFlow.asLiveData()
    private var currentTabId = AppointmentTab.UPCOMING_TAB.id
    private val mutableUpdateBundles = MutableLiveData<SingleLiveEvent<Boolean>>()
    val updatebundles: LiveData<SingleLiveEvent<Boolean>> = mutableUpdateBundles

    init {
        manageHasAppointments()
        loadData()
    }

    /**
     * Uses setValue, so it must be called on the main thread. Revoking the one-shot listener stops
     * a late arrival of appointments from overriding the user's tab.
     */
    internal fun changeTab(tabButton: AppointmentTab, postUpdate: Boolean = true) {
        currentTabId = tabButton.id
        tabUserSelected = true
        pagerPosition.value = tabButton.position
        if (postUpdate) {
            mutableUpdateBundles.postValue(SingleLiveEvent(true))
        }
        appointmentsManager.revokeSingleEventAppointmentListener()
    }

    /**
     * Example: with no user choice and no appointments found, this returns GET_CARE_TAB.id.
     */
    val currentTab: Int
        get() {
            return if (tabUserSelected) {
                currentTabId
            } else {
                if (hasUpcomingAppointments) {
                    AppointmentTab.UPCOMING_TAB.id
                } else {
                    AppointmentTab.GET_CARE_TAB.id
                }
            }
        }

    val currentTabIndex: Int
        get() {
            val value = if (tabUserSelected) {
                // Falls back to the upcoming page if the user chose a tab but pagerPosition has
                // not been set yet.
                pagerPosition.value ?: AppointmentTab.UPCOMING_TAB.position
            } else {
                if (hasUpcomingAppointments) {
                    AppointmentTab.UPCOMING_TAB.position
                } else {
                    AppointmentTab.GET_CARE_TAB.position
                }
            }

            return value
        }

    fun loadData() {
        // A key that is missing or not a FeatureNavigationKey is treated as null and skipped.
        val navigationKey = navigationManager.navigationKey as? FeatureNavigationKey
        // A repeated, equal key does nothing. A change to null updates lastNavigationKey but posts
        // nothing.
        if (lastNavigationKey != navigationKey) {
            lastNavigationKey = navigationKey
            navigationKey?.let {
                // postValue delivers later on the main thread, while the refresh event below is
                // set at once, so observers may see the event before the new page index.
                pagerPosition.postValue(currentTabIndex)
                mutableUpdateBundles.value = SingleLiveEvent(true)
            }
        }
    }

    @VisibleForTesting
    fun manageHasAppointments() {
        val appointmentKey = appointmentsManager.appointmentsKey
        // With a null key, neither the flag nor the listener is set, so the default tab stays
        // get-care.
        appointmentKey?.let {
            val result =
                appointmentsManager.hasAppointments(it)
            if (result) {
                hasUpcomingAppointments = true
            } else {
                // Switch to the upcoming tab once appointments arrive
                appointmentsManager.setSingleEventAppointmentsListener {
                    activateUpcomingTab()
                }
            }
        }
    }

    /**
     * Uses postValue throughout, so it can run from whatever thread invokes the listener.
     */
    private fun activateUpcomingTab() {
        hasUpcomingAppointments = true
        pagerPosition.postValue(AppointmentTab.UPCOMING_TAB.position)
        mutableUpdateBundles.postValue(SingleLiveEvent(true))
    }

    /**
     * Sends the tab's tracking string with the given event and detail names, which default to an
     * appointments click.
     */
    fun trackTabEvent(
        tab: AppointmentTab,
        eventName: String = getTrackingString(R.string.event_appointments),
        detailName: String = getTrackingString(R.string.event_detail_click)
    ) {
        trackingManager.trackEvent(
            eventName, getEventDetailMap(
                eventName,
                getTrackingString(tab.trackingId),
                detailName
            )
        )
    }

    /**
     * An id with no matching tab is ignored. Otherwise the tab changes without posting a refresh
     * event, and the selection is tracked.
     */
    fun resolveTabToggleSelect(i: Int) {
        AppointmentTab.findById(i)?.let {
            changeTab(it, false)
            trackTabEvent(it)
        }
    }
}
