/*
 * Draws one alert-tray announcement as a full-width light gray row: a colored accent stripe, a
 * tinted icon, the message and, when present, the additional info text. AnnouncementItemView reads
 * only backgroundColor, icon, message and additionalInfo from the AnnouncementOption it gets. The
 * preview builds sample Announcement objects, maps each through fromAnnouncement and stacks the
 * rows in a Column inside MayoTheme.
 */
package edu.alrizo.alrizo.ui.alerttray

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import edu.alrizo.alrizo.ui.navigation.MainNavigationList.AnnouncementOption
import edu.alrizo.alrizo.ui.navigation.fromAnnouncement

@Composable
fun AnnouncementItemView(item: AnnouncementOption) {
    // Padding comes before background, so the 2dp bottom strip stays unpainted and separates
    // stacked items. IntrinsicSize.Min sizes the Box to its content's minimum intrinsic height, so
    // the fillMaxHeight stripes match the text height instead of taking the whole available
    // height.
    Box(
        Modifier
            .padding(0.dp, 0.dp, 0.dp, 2.dp)
            .fillMaxWidth()
            .background(Color(0xFFF1F1F1))
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart
    ) {
        // Colored accent stripe
        Box(
            modifier = Modifier
                .width(8.dp)
                .fillMaxHeight()
                .background(item.backgroundColor)
        )

        // The Row is drawn over the outer stripe from the top start. The Column's weight takes all
        // leftover width, so SpaceBetween has no spare space to spread and the children sit packed
        // from the start.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 5.dp)
                .height(IntrinsicSize.Min),  // Ensures that the height of the row matches the height of the column
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Colored accent stripe
            Box(
                modifier = Modifier
                    .width(8.dp)
                    .fillMaxHeight()
                    .background(item.backgroundColor)
            )
            // With a 48dp size and 12dp padding, the drawn icon area is 24dp. The tint paints the
            // icon near-black whatever its own colors, and the description is the same fixed text
            // for every item.
            Image(
                painter = painterResource(id = item.icon),
                contentDescription = "Info",
                modifier = Modifier
                    .size(48.dp)
                    .padding(12.dp),
                colorFilter = ColorFilter.tint(Color(0xFF080808))
            )
            // Weight 1f gives the Column the width left after the stripe and icon, so long text
            // wraps inside the row rather than widening it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Text colors are fixed rather than taken from the theme, so they stay dark on the
                // fixed light gray background in dark mode too.
                Text(
                    text = item.message,
                    color = Color(0xFF080808),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.mcSansBodySmall
                )
                // An empty additionalInfo leaves out the second line entirely, so such an item is
                // one text line tall; the second sample covers this case.
                if (item.additionalInfo.isNotEmpty()) {
                    Text(
                        text = item.additionalInfo,
                        color = Color(0xFF080808),
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.mcSansBodySmall
                    )
                }
            }
        }
    }
}

/**
 * Together these annotations render the preview at several screen sizes, font scales, light and
 * dark modes, and once at 375 by 812 dp.
 */
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Preview(name = "Main", heightDp = 812, widthDp = 375)
@Composable
fun AnnouncementsScreenPreview() {
    // The samples cover a normal subtitle, an empty subtitle and a long subtitle that wraps, with
    // priority values 1 to 3.
    val sampleAnnouncements = listOf(
        Announcement(
            id = 1f,
            active = true,
            additionalInfo = "do not delete, keep announcement active for development",
            category = "",
            critical = false,
            message = "Title 1",
            priority = 1f
        ),

        Announcement(
            id = 2f,
            active = true,
            additionalInfo = "",
            category = "",
            critical = true,
            message = "do not delete, keep announcement active for development",
            priority = 2f
        ),
        Announcement(
            id = 3f,
            active = true,
            additionalInfo = "Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3 Subtitle 3",
            category = "",
            critical = false,
            message = "Title 3",
            priority = 3f
        )
    )
    // Each sample Announcement goes through fromAnnouncement onto a new AnnouncementOption, so
    // whatever that sets for icon, color and text is what the rows show.
    val announcementOptions = ArrayList<AnnouncementOption>()
    sampleAnnouncements.forEach {
        announcementOptions.add(AnnouncementOption().fromAnnouncement(it))
    }
    // MayoTheme supplies the MaterialTheme typography that mcSansBodySmall reads. The Column
    // stacks the items in list order without scrolling.
    MayoTheme {
        Surface {
            Column {
                announcementOptions.forEach { option ->
                    AnnouncementItemView(
                        item = option
                    )
                }
            }
        }
    }
}
