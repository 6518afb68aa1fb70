/*
 * Shows a scrolling list of alert and announcement rows and sends alert taps to a view model.
 * AlertTrayScreenComposable wraps AlertTrayList in a Surface and passes along its callback.
 * AlertTrayList picks the row view by subtype, and only alert rows get the callback.
 * AlertsTrayPreview turns sample Alert and Announcement objects into list items with fromAlert and
 * fromAnnouncement, puts the alerts first, and renders the list inside MayoTheme.
 */
package edu.alrizo.alrizo.ui.alerttray

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.data.model.graphql.Announcement
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.alerts.AlertsViewModel
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.ui.navigation.fromAlert
import edu.alrizo.alrizo.ui.navigation.fromAnnouncement

/**
 * Screen entry point; the view model is optional, so the same screen renders with or without click
 * handling.
 */
@Composable
fun AlertTrayScreenComposable(items: List<MainNavigationList>, model: AlertsViewModel?) {
    Surface {
        AlertTrayList(items){
            // When model is null the safe call skips onItemClick, so tapping an alert does
            // nothing.
            model?.onItemClick(it)
        }
    }
}

/**
 * Only AlertOption rows get onClick, so the callback type is narrowed to AlertOption and
 * announcement rows cannot be clicked.
 */
@Composable
fun AlertTrayList(list: List<MainNavigationList>, onClick: (MainNavigationList.AlertOption) -> Unit){
    LazyColumn {
        // No key is passed to items, so rows are tracked by their position in the list.
        items(list) { item ->
            when (item) {
                is MainNavigationList.AlertOption -> AlertItemView(item, onClick)
                is MainNavigationList.AnnouncementOption -> AnnouncementItemView(item)
            }
        }
    }
}

/**
 * The stacked preview annotations render this same sample list at several sizes, font scales and
 * light and dark modes.
 */
@Composable
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
fun AlertsTrayPreview() {
    // Announcements
    val announcements = listOf(
        Announcement(
            id = 1.0f,
            active = true,
            additionalInfo = "do not delete, keep announcement active for development",
            category = null,
            critical = false,
            message = "Title 1",
            priority = 1.0f
        ),
        Announcement(
            id = 2.0f,
            active = true,
            additionalInfo = "",
            category = null,
            critical = true,
            message = "do not delete, keep announcement active for development",
            priority = 2.0f
        ),
        Announcement(
            id = 3.0f,
            active = true,
            additionalInfo = "Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3",
            category = null,
            critical = false,
            message = "Title 3",
            priority = 3.0f
        ),
    )
    val announcementItems: MutableList<MainNavigationList> = mutableListOf()
    announcements.forEach{
        // Each announcement becomes its own row, in list order; priority is not used to
        // sort here.
        announcementItems.add(MainNavigationList.AnnouncementOption().fromAnnouncement(it))
    }

    // Inline Alerts
    val alerts = listOf(
        Alert(
            patientId = null,
            proxyId = null,
            alertType = "CHAT",
            externalId = "",
            icon = null,
            message = "You have 99+ new messages. Read Them now",
            pageTitle = "Inline Alert 1 <link>",
            path = "",
            pathLabel = "",
            priority = 1.0f,
            category = null,
            count = null
        ),
        Alert(
            patientId = null,
            proxyId = null,
            alertType = "documentBilling",
            externalId = "",
            icon = null,
            message = "There's a payment due on your account. Review bill now",
            pageTitle = "Inline Alert 2 <link>",
            path = "",
            pathLabel = "",
            priority = 1.0f,
            category = null,
            count = null
        ),
    )

    // Alerts are converted separately so they can be placed ahead of announcements in the combined
    // list.
    val itemsAlerts: MutableList<MainNavigationList> = mutableListOf()
    alerts.forEach{
        itemsAlerts.add(MainNavigationList.AlertOption().fromAlert(it))
    }
    // The order of addAll sets the row order: with two alerts and three announcements, indexes 0
    // to 1 are alerts and 2 to 4 are announcements.
    val items: MutableList<MainNavigationList> = mutableListOf()
    items.addAll(itemsAlerts)
    items.addAll(announcementItems)


    MayoTheme {
        Surface {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The empty click lambda makes alert rows in the preview do nothing when tapped.
                AlertTrayList(items){

                }
            }
        }
    }
}
