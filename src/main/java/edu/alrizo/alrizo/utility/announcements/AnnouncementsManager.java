/*
 * Contract for announcements exposed as navigation options: a list getter with a force flag, a
 * StateFlow of options, a fetch trigger, and logout and close callbacks.
 */
package edu.alrizo.alrizo.utility.announcements;

import edu.alrizo.alrizo.ui.navigation.MainNavigationList;

import java.util.List;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

public interface AnnouncementsManager {
    @NotNull
    List<MainNavigationList.AnnouncementOption> getAnnouncements(boolean forceRetrieve);
    void onLogout();

    void onCloseAnnouncement(float dpWide);

    @NotNull
    StateFlow<List<MainNavigationList.AnnouncementOption>> getAnnouncementsFlow();

    void fetchAnnouncements();
}
