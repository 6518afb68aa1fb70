/*
 * Holds a live stream of announcement options for a home-screen section to observe.
 */
package edu.alrizo.alrizo.ui.home.announcement

import androidx.lifecycle.LiveData
import edu.alrizo.alrizo.ui.navigation.MainNavigationList

data class AnnouncementSectionItem(
    var announcementsLiveData: LiveData<List<MainNavigationList.AnnouncementOption>>
)
