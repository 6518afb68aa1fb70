/*
 * Wraps a fixed list of announcement options as a composable function value, so invoking it
 * renders them through AnnouncementList.
 */
package edu.alrizo.alrizo.ui.announcements

import androidx.compose.runtime.Composable
import edu.alrizo.alrizo.ui.navigation.MainNavigationList

class AnnouncementsPreviewContent(
    private val announcements: List<MainNavigationList.AnnouncementOption>
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        AnnouncementList(announcements)
    }
}
