/*
 * Models the two kinds of main navigation entries, alerts and announcements, as mutable data
 * classes under one sealed parent, so a `when` over both is exhaustive. Defaults give a blank
 * entry with an info icon, which the converter extensions then fill in place.
 */
package edu.alrizo.alrizo.ui.navigation

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

sealed class MainNavigationList {

    /**
     * annotatedString stays null unless a linked message is built for it.
     */
    @Immutable
    data class AlertOption(
        var annotatedString: AnnotatedString? = null,
        var icon: Int = IconManager.getResourceIdWithPlaceholder(IconId.INFO),
        var path: String = "",
        var alertType: String = "",
        var externalId: String = "",
        var message: String = "",
        var clicked: Boolean = false
    ) : MainNavigationList()

    /**
     * Defaults use the same colours as a critical announcement, but not its icon.
     */
    @Immutable
    data class AnnouncementOption(
        var textColor: Color = Color(0xFF080808),
        var backgroundColor: Color = Color(0xFFEDBA41),
        var id: Float = 0f,
        var icon: Int = IconManager.getResourceIdWithPlaceholder(IconId.INFO),
        var additionalInfo: String = "",
        var message: String = "",
        var critical: Boolean = false,
        var priority: Float = 0f,
        var clicked: Boolean = false
    ) : MainNavigationList()
}
