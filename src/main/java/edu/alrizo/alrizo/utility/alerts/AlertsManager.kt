package edu.alrizo.alrizo.utility.alerts

import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.SingleLiveEvent
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in patient's alerts: those of the alert tray with its badge, and the inline alerts
 * shown on the home screen until closed. One instance lives with the application.
 */
interface AlertsManager {
    var showAlertBadge: Boolean

    var inlineAlerts: List<MainNavigationList.AlertOption>

    val showInlineAlertsFlow: StateFlow<List<MainNavigationList.AlertOption>>

    val updateAlertsBadgeFlow: StateFlow<SingleLiveEvent<Boolean>>

    fun fetchAlerts()

    fun fetchInlineAlerts()

    fun onCloseInlineAlert(inlineAlertId: String)

    fun onLogout()

    fun updateAlertTray()
}
