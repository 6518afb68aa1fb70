/*
 * Clears per-user state on logout by calling the identity, announcements, alerts, navigation,
 * appointments, home-data and connected-device managers in turn. It also keeps a logout-progress
 * flag that callers set themselves before and after the work. The flag starts as complete, so
 * isLogoutComplete reports true until setLogoutStarted runs, and onLogout never changes the flag.
 */
package edu.alrizo.alrizo.utility.logoutHelper

import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.home.HomeDataManager
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means every injected user sees the same logout flag.
 */
@Singleton
class LogoutHelperImpl @Inject constructor(
    val navigationManager: NavigationManager,
    val identityManager: IdentityManager,
    val announcementsManager: AnnouncementsManager,
    val alertsManager: AlertsManager,
    val appointmentsManager: AppointmentsManager,
    private val homeDataManager: HomeDataManager,
    val connectedDeviceManager: ConnectedDeviceManager
) : LogoutHelper {

    private var logoutState = LogoutState.LOGOUT_COMPLETE

    override fun isLogoutComplete(): Boolean {
        return logoutState == LogoutState.LOGOUT_COMPLETE
    }

    override fun onLogout() {
        identityManager.clearIdentities()
        announcementsManager.onLogout()
        alertsManager.onLogout()
        navigationManager.onLogout()
        appointmentsManager.clear()
        homeDataManager.clear()
        // The stored pairing is removed before the device session is ended.
        connectedDeviceManager.clearPairedPeripheralFromPrefs()
        connectedDeviceManager.endBelnovelSession()
    }

    override fun setLogoutCompleted() {
        logoutState = LogoutState.LOGOUT_COMPLETE
    }

    override fun setLogoutStarted() {
        logoutState = LogoutState.LOGOUT_IN_PROGRESS
    }
}
