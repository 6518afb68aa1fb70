package edu.alrizo.alrizo.ui.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.data.model.graphql.Announcement
import edu.alrizo.alrizo.utility.AnnotatedStringUtils
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * Converts the alert (from graphql) to [MainNavigationList.AlertOption] I.E. add the clicked field
 */
fun MainNavigationList.AlertOption.fromAlert(
    alert: Alert,
): MainNavigationList.AlertOption {
    // The graphql icon id goes through the placeholder lookup, so an unknown icon still yields a
    // usable resource.
    icon = IconManager.getResourceIdWithPlaceholder(icon = alert.icon)
    path = alert.path.orEmpty()
    alertType = alert.alertType.orEmpty()
    externalId = alert.externalId.orEmpty()
    message = alert.message.orEmpty()
    // Reset so a reused instance never carries a prior click into the new alert.
    clicked = false
    return this
}

/**
 * Like [fromAlert], but also builds an annotated message with the path label as link; an empty one if that fails.
 */
fun MainNavigationList.AlertOption.forInlineAlert(alert: Alert): MainNavigationList.AlertOption {
    // Fills the plain fields first; only the annotated message is added here.
    fromAlert(alert = alert)
    annotatedString = try {
        AnnotatedStringUtils.buildAnnotatedStringWithLink(
            sourceString = alert.message.orEmpty(),
            token = "<link>",
            replacement = alert.pathLabel.orEmpty()
        )
    } catch (e: Exception) {
        // Any failure building the link gives an empty annotated string rather than the raw
        // message.
        AnnotatedString("")
    }
    return this
}

/**
 * Converts an Announcement (from graphql) to a [MainNavigationList.AnnouncementOption]. This inserts the constants for
 * critical and not critical announcements
 */
fun MainNavigationList.AnnouncementOption.fromAnnouncement(
    announcement: Announcement,
): MainNavigationList.AnnouncementOption {
    // A null flag counts as not critical, the same as an explicit false.
    if (announcement.critical == true) {
        textColor = Color(0xFF080808)
        backgroundColor = Color(0xFFEDBA41)
        icon = IconManager.getResourceIdWithPlaceholder(IconId.WARN)
    } else {
        textColor = Color(0xFFFFFFFF)
        backgroundColor = Color(0xFF0057B8)
        icon = IconManager.getResourceIdWithPlaceholder(IconId.INFO_OUTLINE)
    }
    // A missing id or priority becomes 0, so several incomplete announcements can share both
    // values.
    id = announcement.id ?: 0f
    additionalInfo = announcement.additionalInfo.orEmpty()
    message = announcement.message.orEmpty()
    critical = announcement.critical ?: false
    priority = announcement.priority ?: 0f
    clicked = false
    return this
}
