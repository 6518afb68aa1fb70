package edu.alrizo.alrizo.ui.home.inlinealert

import androidx.annotation.StringRes
import androidx.lifecycle.asLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseHelper
import edu.alrizo.alrizo.ui.home.HomeScreenData
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

/**
 * The inline alerts section of the home screen: shown while the alerts manager holds inline
 * alerts; a tap opens the alert's path, closing hides it for this session.
 */
class InlineAlertSectionItemHelper @Inject constructor(
    resourceProvider: ResourceProvider,
    trackingManager: TrackingManager,
    private val alertsManager: AlertsManager,
    private val dashboardClickTracking: () -> Boolean,
    private val launchPath: (String) -> Unit,
    @StringRes private val screenName: Int,
) : BaseHelper(resourceProvider, trackingManager) {

    /**
     * Null without home data or without inline alerts, so the section is left out.
     */
    internal fun getItem(screenData: HomeScreenData?): InlineAlertSectionItem? =
        if (screenData == null || alertsManager.inlineAlerts.isEmpty()) {
            null
        } else {
            InlineAlertSectionItem(alertsManager.showInlineAlertsFlow.asLiveData())
        }

    internal fun onClose(standardAlertItem: MainNavigationList.AlertOption, actionTag: ViewHolderActionTag? = null) {
        standardAlertItem.clicked = true
        alertsManager.onCloseInlineAlert(standardAlertItem.externalId)
        sendAnalytics(
            screenName,
            getTrackingString(R.string.alert_fragment_screen_name),
            getTrackingString(R.string.alert_fragment_event_type),
            standardAlertItem.alertType
        )
    }

    /**
     * Tracked as a dashboard tap where the screen asks for that, then the alert's path opens.
     */
    internal fun onClick(standardAlertItem: MainNavigationList.AlertOption, actionTag: ViewHolderActionTag? = null) {
        if (dashboardClickTracking()) {
            sendAnalytics(
                screenName,
                getTrackingString(R.string.dashboard_category_event_type),
                standardAlertItem.alertType,
                standardAlertItem.message
            )
        }
        if (standardAlertItem.path.isNotEmpty()) {
            launchPath(standardAlertItem.path)
        }
    }
}
