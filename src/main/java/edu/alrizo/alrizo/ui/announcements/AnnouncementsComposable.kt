/*
 * Renders a vertical list of dismissible announcement banners in Compose. AnnouncementsComposable
 * wraps AnnouncementList in a Surface, and the list emits one AnnouncementItem per option. Each
 * item keeps a saved Boolean seeded from the option's clicked flag and shows AnnouncementView only
 * while that flag is false. The close button goes through onAnnouncementDismissed, which reports
 * the dismissal to onAction and then flips the saved Boolean, changing the key around the item so
 * its content is composed again. With no onAction callback, pressing close does nothing.
 */
package edu.alrizo.alrizo.ui.announcements

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.data.model.graphql.Announcement
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.navigation.MainNavigationList.AnnouncementOption
import edu.alrizo.alrizo.ui.navigation.fromAnnouncement

@Composable
fun AnnouncementItem(
    item: AnnouncementOption,
    onAction: ((Any?, ViewHolderActionTag) -> Unit)? = null
) {
    // rememberSaveable keeps this Boolean across recomposition and configuration changes, so the
    // initial value from the option is read only the first time the item enters composition.
    val clickedState = rememberSaveable { createClickedState(item) }
    // Keyed on the clicked state so the item is recomposed after a dismissal
    key(clickedState.value) {
        // The check reads the option's own clicked flag, not clickedState, so the local state only
        // forces the re-run and the option decides visibility.
        if (!item.clicked) {
            AnnouncementView(item, clickedState, onAction)
        }
    }
}

@Composable
fun AnnouncementList(
    items: List<AnnouncementOption>,
    onAction: ((Any?, ViewHolderActionTag) -> Unit)? = null
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // No per-item key is given, so each item's saved state is tied to its position in the list
        // rather than to the option itself.
        items.forEach { item ->
            AnnouncementItem(item, onAction)
        }
    }
}

@Composable
fun AnnouncementView(
    item: AnnouncementOption,
    clickedState: MutableState<Boolean>,
    onAction: ((Any?, ViewHolderActionTag) -> Unit)? = null
) {
    // The 1dp top and bottom padding sits outside the background, leaving a 2dp strip of the
    // surrounding Surface between adjacent banners.
    Box(
        modifier = Modifier
            .padding(
                start = 0.dp,
                top = 1.dp,
                end = 0.dp,
                bottom = 1.dp
            )
            .fillMaxWidth()
            .background(item.backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 0.dp,
                    vertical = 8.dp
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween

        ) {
            // With 8dp padding inside a 44dp box, the drawn icon is 28dp square, tinted to match
            // the message text.
            Image(
                painter = painterResource(id = remember(item.icon) { item.icon }),
                contentDescription = "Info",
                modifier = Modifier
                    .size(44.dp)
                    .padding(8.dp),
                colorFilter = ColorFilter.tint(item.textColor)
            )

            // weight(1f) gives the text column all width left after the icon and close button, so
            // long messages wrap instead of pushing the button off the row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.message,
                    color = item.textColor,
                    style = MaterialTheme.typography.mcSansBodySmallBold,
                    textAlign = TextAlign.Start
                )

                // The second line is emitted only for a non-empty string, so a banner with no
                // extra info has just its message.
                if (item.additionalInfo.isNotEmpty()) {
                    Text(
                        text = item.additionalInfo,
                        color = item.textColor,
                        style = MaterialTheme.typography.mcSansBodySmall,
                        textAlign = TextAlign.Start
                    )
                }

            }

            IconButton(onClick = { onAnnouncementDismissed(onAction, item, clickedState) }) {
                // The 48dp size with 5dp padding leaves a 38dp glyph, tinted like the text so it
                // stays readable on the banner colour.
                Icon(
                    imageVector = remember(Icons.Default.Close) { Icons.Default.Close },
                    contentDescription = "Close",
                    modifier = Modifier
                        .size(48.dp)
                        .padding(5.dp),
                    tint = item.textColor
                )
            }
        }
    }
}

@Composable
fun AnnouncementsComposable(
    items: List<AnnouncementOption>,
    onAction: ((Any?, ViewHolderActionTag) -> Unit)? = null
) {
    Surface {
        AnnouncementList(items, onAction)
    }
}

/**
 * The stacked preview annotations render this sample across several screen sizes, font scales and
 * both light and dark themes.
 */
@Preview(name = "Main", showBackground = false, heightDp = 812, widthDp = 375)
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Composable
fun AnnouncementsScreenPreview() {
    val items = listOf(
        Announcement(
            1f,
            true,
            "do not delete, keep announcement active for development",
            "other",
            true,
            "Title 1",
            3f
        ),
        Announcement(
            2f,
            true,
            "Subtitle 2",
            "",
            false,
            "Title 2",
            6f
        ),
        Announcement(
            3f,
            true,
            "Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3",
            "",
            true,
            "Title 3",
            3f
        )
    )

    val listItems = mutableListOf<AnnouncementOption>()
    for (item in items) {
        // Each sample Announcement is converted through fromAnnouncement, the same path live data
        // takes into AnnouncementOption.
        listItems.add(AnnouncementOption().fromAnnouncement(item))
    }

    MayoTheme {
        Surface {
            AnnouncementsPreviewContent(listItems)
        }
    }
}

/**
 * Kept outside the composable so the saved state's starting value comes only from the option's
 * clicked flag.
 */
internal fun createClickedState(item: AnnouncementOption): MutableState<Boolean> {
    return mutableStateOf(item.clicked)
}

internal fun onAnnouncementDismissed(
    onAction: ((Any?, ViewHolderActionTag) -> Unit)?,
    option: AnnouncementOption,
    clicked: MutableState<Boolean>
) {
    // Without a callback the dismissal is ignored entirely, and the local state is left unchanged
    // as well.
    if (onAction != null) {
        onAction(option, ViewHolderActionTag.ANNOUNCEMENT_DISMISS_ITEM)
        // The flip comes after the callback, so the recomposition it triggers reads item.clicked
        // only after onAction has run. Toggling rather than setting true still changes the key on
        // a repeat press, from true back to false.
        clicked.value = !clicked.value
    }
}
