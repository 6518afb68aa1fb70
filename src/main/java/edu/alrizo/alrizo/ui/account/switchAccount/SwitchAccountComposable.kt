/*
 * Draws the switch-account screen in Jetpack Compose as a vertical list of account rows, one per
 * SwitchAccountMenuOption. ProxyScreenComposable lays out one ProxyCard per option, and each
 * ProxyCard reports taps by handing its own option back to the caller's onClick. Selection is not
 * tracked here: each row reads isSelected from its option to choose the background and the check
 * icon. SwitchAccountComposable wraps the view model's content in the app theme, and the preview
 * renders sample content without a view model.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium

@Composable
fun ProxyCard(
    proxy: SwitchAccountMenuOption,
    onClick: (SwitchAccountMenuOption) -> Unit
) {
    // A selected row gets the active layer color; every other row gets the inverse default action
    // color.
    val rowBackgroundColor = if (proxy.isSelected) {
        MaterialTheme.mds.layerPrimaryActive
    } else {
        MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault
    }

    // Background and clickable come before padding in the chain, so the colored, tappable area
    // includes the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp)
            .background(rowBackgroundColor)
            .clickable { onClick(proxy) }
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        // An unselected row gets a 24 dp spacer the same width as the icon, so initials and names
        // line up across all rows.
        if (proxy.isSelected) {
            Image(
                painterResource(proxy.iconResourceId),
                contentDescription = "icon check mark",
                colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryPressed),
                modifier = Modifier.size(24.dp)
            )
        } else {
            Spacer(modifier = Modifier.width(24.dp))
        }

        Spacer(modifier = Modifier.width(12.dp))
        // Initials are drawn over a filled circle
        val initialsCircleColor = MaterialTheme.mdsInverse.mcColorIconDecorativeInverseContainer
        // The circle is centered on the padded text bounds, and drawBehind can draw past them:
        // with radius 32 dp it is 64 dp wide. The 17 dp padding reserves part of that room in the
        // layout.
        Text(
            text = proxy.accountInitials.format(LocalContext.current),
            modifier = Modifier
                .padding(17.dp)
                .drawBehind {
                    // initialsCircleColor is read outside this lambda because the theme lookup
                    // needs a composable scope and drawBehind does not provide one.
                    drawCircle(
                        color = initialsCircleColor,
                        radius = 32.dp.toPx()
                    )
                },
            style = MaterialTheme.typography.mcSansHeadlineMedium,
            color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault,
        )

        Spacer(modifier = Modifier.width(14.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = proxy.patientName.format(LocalContext.current),
                style = MaterialTheme.typography.mcSansHeadlineMedium,
                modifier = Modifier
                    .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp)
            )

            // A null renderID becomes an empty string, so the Text is still placed and the column
            // layout stays the same.
            val renderText = proxy.renderID?.format(LocalContext.current) ?: ""
            Text(
                text = renderText,
                style = MaterialTheme.typography.mcSansBodyXsmall,
                color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDisabled
            )

            // When copy is present, it is drawn as a tag. The outer padding spaces the tag from
            // its neighbours, the background fills the tag, and the inner padding insets the text.
            // When copy is absent, a fixed spacer holds vertical space instead.
            if (proxy.copy != null) {
                Text(
                    text = proxy.copy.format(LocalContext.current),
                    style = MaterialTheme.typography.mcSansBodyXsmall,
                    modifier = Modifier
                        .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 4.dp)
                        .background(MaterialTheme.mds.borderTertiaryDefault, RectangleShape)
                        .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
                )
            } else {
                Spacer(modifier = Modifier.height(26.dp))
            }
        }
    }
}

@Composable
fun ProxyScreenComposable(
    proxyList: List<SwitchAccountMenuOption>,
    onClick: (SwitchAccountMenuOption) -> Unit
) {
    // Every option is composed at once in a plain Column, with no lazy list. A divider follows
    // each card, including the last one.
    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        proxyList.forEach { proxy ->
            ProxyCard(proxy = proxy, onClick)
            HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
        }
    }
}

@Composable
fun SwitchAccountComposable(viewModel: SwitchAccountViewModel) {
    MayoTheme {
        Surface {
            // SwitchAccountScreenContent(viewModel) returns a value that is invoked immediately,
            // so it must be callable from this composable scope.
            SwitchAccountScreenContent(viewModel)()
        }
    }
}

/**
 * Stacked preview annotations multiply, rendering this content in light and dark themes, several
 * screen sizes and several font scales, plus the named 375 by 812 dp preview.
 */
@PreviewLightDark
@Preview(
    name = "Main",
    heightDp = 812,
    widthDp = 375
)
@PreviewScreenSizes
@PreviewFontScale
@Composable
fun SwitchAccountComposablePreview() {
    MayoTheme {
        // Sample accounts let the preview render without a view model.
        SwitchAccountPreviewContent()
    }
}
