/*
 * Builds the home-screen announcement section and handles dismissal of one announcement. getItem
 * decides whether the section appears. The section then follows the manager's announcement flow,
 * so later changes show without building a new item. onClick closes an announcement, refreshes the
 * alert tray and sends a tracking event.
 */
package edu.alrizo.alrizo.ui.home.announcement

import androidx.lifecycle.asLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.alerts.AlertsManager
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject

class AnnouncementSectionItemHelper @Inject constructor(
    resourceProvider: ResourceProvider,
    trackingManager: TrackingManager,
    private val announcementsManager: AnnouncementsManager,
    private val alertsManager: AlertsManager,
    private val trackingSource: Int
) : BaseHelper(resourceProvider, trackingManager) {

    internal fun getItem(): AnnouncementSectionItem? {
        // This one-time snapshot only decides whether a section is built. If it is empty, null is
        // returned, even though the flow could emit items later.
        val announcements = announcementsManager.getAnnouncements(false)
        return if (announcements.isEmpty()) {
            null
        } else {
            AnnouncementSectionItem(announcementsManager.announcementsFlow.asLiveData())
        }
    }

    internal fun onClick(announcementItem: MainNavigationList.AnnouncementOption, viewHolderActionTag: ViewHolderActionTag? = null) {
        // Sets the flag on the passed object itself, so every holder of that instance sees it as
        // clicked.
        announcementItem.clicked = true
        announcementsManager.onCloseAnnouncement(announcementItem.id)
        alertsManager.updateAlertTray()

        // The event carries the source, the dismiss label, a critical or non-critical label chosen
        // from the item's flag, and the message.
        sendAnalytics(
            trackingSource,
            getTrackingString(R.string.main_navigation_shared_view_model_dismiss_announcement),
            if (announcementItem.critical) getTrackingString(R.string.main_navigation_shared_view_model_announcement_critical) else getTrackingString(R.string.main_navigation_shared_view_model_announcement_non_critical),
            announcementItem.message
        )
    }
}
