/*
 * Draws a dismissible status banner: a full-width row with a rounded border, a leading status
 * icon, the message text and a trailing close icon. The banner's type picks the border and icon
 * tint colour and which status icon to show. The message is resolved into text with the current
 * Context. Tapping the close icon calls onCloseClicked, and a preview renders a success-style
 * banner inside the app theme.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util.topBanner

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodyXsmallBold
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.theme.mds
import androidx.compose.ui.platform.LocalContext

@Composable
fun TopBanner(props: BannerProps, onCloseClicked: () -> Unit) {
    // Both `when` blocks are expressions, so each must cover every BannerType; a new type needs a
    // branch here and in the icon lookup below.
    val borderColor = when (props.type) {
        BannerType.CAUTION -> MaterialTheme.mds.signalErrorDefault
        BannerType.CHECK -> MaterialTheme.mds.signalSuccessDefault
    }
    // The lookup goes through getResourceIdWithPlaceholder, so painterResource below receives an
    // id even for an unmapped icon.
    val iconId = when (props.type) {
        BannerType.CAUTION -> IconManager.getResourceIdWithPlaceholder(IconId.CAUTION)
        BannerType.CHECK -> IconManager.getResourceIdWithPlaceholder(IconId.CHECK)
    }

    // The border is applied before the padding, so the 16 dp padding sits inside the 8 dp rounded
    // outline rather than around it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accessibility text follows the type: CAUTION reads as "Critical Message", and every
        // other type reads as "Information".
        Icon(
            painter = painterResource(id = iconId),
            contentDescription = if (props.type == BannerType.CAUTION) "Critical Message" else "Information",
            modifier = Modifier.size(24.dp),
            tint = borderColor
        )

        Spacer(modifier = Modifier.width(8.dp))

        // The weight gives the text column all the width left after the two fixed 24 dp icons and
        // the spacer, which keeps the close icon at the right edge.
        Column(
            modifier = Modifier.weight(1f), // Takes up remaining space
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = props.message.format(LocalContext.current),
                style = MaterialTheme.typography.mcSansBodyXsmallBold,
                color = MaterialTheme.mds.textPrimary
            )
        }

        // The close icon has `indication = null`, so a tap shows no ripple. The remembered
        // interaction source stays the same across recompositions.
        Icon(
            painter = painterResource(id = IconManager.getResourceIdWithPlaceholder(IconId.CLOSE)),
            contentDescription = "Close",
            modifier = Modifier
                .size(24.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = onCloseClicked
                )
        )
    }
}

@Composable
@Preview
fun TopBannerPreview() {
    // The preview uses the CHECK type, so the banner shows the success colour and check icon.
    val bannerProps = BannerProps(
        type = BannerType.CHECK,
        message = VarArgResourceString(R.string.successful_reading),
        onClosePress = remember { { } }
    )
    MayoTheme {
        Surface {
            TopBannerPreviewContent(bannerProps)
        }
    }
}
