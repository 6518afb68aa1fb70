/*
 * Renders one tappable alert row inside a white rounded card: a tinted alert icon, the message
 * text filling the remaining width, and a trailing chevron, with a thin divider underneath. The
 * whole row passes the tapped AlertOption to the caller's callback, and the composable holds no
 * state of its own. The preview builds sample GraphQL Alert objects, maps each one to an
 * AlertOption through fromAlert, and stacks the resulting rows in a themed column.
 */
package edu.alrizo.alrizo.ui.alerttray

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.navigation.MainNavigationList.AlertOption
import edu.alrizo.alrizo.ui.navigation.fromAlert
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * item.icon goes straight to painterResource, so it must be a valid drawable resource id. An
 * invalid id fails during composition.
 */
@Composable
fun AlertItemView(
    item: AlertOption,
    onItemClick: (AlertOption) -> Unit,
) {
    // Padding comes before clip and background, so the white card is inset 12dp on the start side
    // and 5dp on the end side. Clip comes before background, so the fill gets the 8dp rounded
    // corners.
    Box(
        modifier =
            Modifier
                .padding(start = 12.dp, end = 5.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White),
    ) {
        Column {
            // Clickable comes after the vertical padding, so the 10dp strips above and below the
            // row and the divider below it do not respond to taps.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 10.dp)
                        .clickable { onItemClick(item) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // A 40dp box minus 8dp padding on each side leaves a 24dp drawn icon. The tint
                // replaces the drawable's own colors with textPrimary.
                Image(
                    painter = painterResource(item.icon),
                    contentDescription = "Info",
                    modifier =
                        Modifier
                            .size(40.dp)
                            .padding(8.dp),
                    colorFilter =
                        ColorFilter.tint(
                            MaterialTheme.mds.textPrimary,
                        ),
                )
                // Gives a fixed 5dp gap between the icon and the message column.
                Spacer(modifier = Modifier.size(5.dp))
                // weight(1f) gives the message all width left after the icon, spacer and chevron.
                // SpaceBetween therefore has no slack to spread, and long messages wrap instead of
                // pushing the chevron off screen.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(8.dp),
                ) {
                    Text(
                        text = item.message,
                        color = MaterialTheme.mds.textPrimary,
                        style = MaterialTheme.typography.mcSansBodySmall,
                        textAlign = TextAlign.Start,
                    )
                }
                // Falls back to the bundled chevron when the icon manager has no override
                val chevronResId =
                    IconManager.getResourceId(IconId.CHEVRON_RIGHT_16PX)
                        ?: R.drawable.alrizo_universal_general_icon_chevron_right_16px
                // A 32dp box minus 8dp padding on each side leaves 16dp, the size of the chevron
                // asset. It is tinted with textActionHover rather than textPrimary.
                Image(
                    painter = painterResource(chevronResId),
                    contentDescription = "Info",
                    modifier =
                        Modifier
                            .size(32.dp)
                            .padding(8.dp),
                    colorFilter =
                        ColorFilter.tint(
                            MaterialTheme.mds.textActionHover,
                        ),
                )
            }
            // Sits inside the card but outside the clickable row. It is inset 20dp on each side,
            // so it does not reach the card's rounded edges.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 0.dp),
                thickness = 1.dp,
                color = Color(0xFFF1F1F1),
            )
        }
    }
}

/**
 * Stacked preview annotations render this function for light and dark modes, several font scales,
 * several screen sizes, and a 375 by 812 dp main frame.
 */
@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
fun AlertsItemScreenPreview() {
    // The two samples differ in alertType, path, message and priority (2 and 1). Every nullable
    // field is left null, so the mapping runs with no icon, category or count.
    val sampleAlerts =
        listOf(
            Alert(
                patientId = null,
                proxyId = null,
                alertType = "chat",
                externalId = "",
                icon = null,
                message = "You have 99+ new messages. Read Them now",
                pageTitle = "",
                path = "messages",
                pathLabel = "",
                priority = 2f,
                category = null,
                count = null,
            ),

            Alert(
                patientId = null,
                proxyId = null,
                alertType = "documentBilling",
                externalId = "",
                icon = null,
                message = "There's a payment due on your account. Review bill now",
                pageTitle = "",
                path = "",
                pathLabel = "",
                priority = 1f,
                category = null,
                count = null,
            ),
        )

    // Each Alert is converted through fromAlert on a fresh AlertOption and kept in the list's
    // original order.
    val sampleAlertOptions = mutableListOf<AlertOption>()
    for (alert in sampleAlerts) {
        sampleAlertOptions.add(AlertOption().fromAlert(alert))
    }

    // The theme wrapper supplies the typography and colors that the rows read from MaterialTheme.
    MayoTheme {
        Surface {
            // Each mapped option appears as one row of the column.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The preview ignores selection.
                sampleAlertOptions.forEach { alert -> AlertItemView(item = alert, onItemClick = {}) }
            }
        }
    }
}
