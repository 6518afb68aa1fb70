/*
 * Renders a session-timeout screen. The first function reads four strings from the view model's
 * textMap and passes them, with the view model's login callback, to a stateless overload. That
 * overload lays out a bordered card holding a logo, a title, a description and a restart button.
 * Any string that comes back null falls back to a fixed English default, so the screen still shows
 * text when the map lacks a key. The preview calls the stateless overload directly, so it needs no
 * view model.
 */
package edu.alrizo.alrizo.ui.login.expiration

import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewDynamicColors
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansButtonXsmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.theme.mds

/**
 * The map keys must match exactly. A missing or misspelled key yields null, and the default text
 * is shown instead. Surface supplies a themed background behind the content.
 */
@Composable
fun ExpirationScreenComposable(viewModel: ExpirationScreenViewModel) {
    Surface {
        ExpirationScreenComposable(
            viewModel.textMap["displayTitle"],
            viewModel.textMap["shortDescription"],
            viewModel.textMap["primaryCTALabel"],
            viewModel.textMap["iconAlt"],
            viewModel::onLoginClicked
        )
    }
}

/**
 * The parameters are positional: title, description, button label, icon description. Swapping two
 * string arguments still compiles but puts text in the wrong place.
 */
@Composable
fun ExpirationScreenComposable(
    displayTitle: String?,
    shortDescription: String?,
    primaryCTALabel: String?,
    iconAlt: String?,
    onLoginClicked: () -> Unit
) {
    // The outer box fills the screen, keeps a 24dp margin on every side and centers the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The card sizes itself to its content. The border is applied before the padding, so the
        // 40dp gap sits inside the outline.
        Box(
            modifier = Modifier
                .wrapContentSize()
                .border(
                    1.dp,
                    MaterialTheme.mds.borderTertiaryDefault,
                    RoundedCornerShape(8.dp)
                )
                .padding(40.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // iconAlt becomes the accessibility description. When it is null, the image is
                // treated as decorative.
                Image(
                    painter = painterResource(R.drawable.alrizo_masterbrand_stacked_black_rgb),
                    contentDescription = iconAlt,
                    modifier = Modifier.size(48.dp)
                )

                Spacer(modifier = Modifier.height(24.dp))

                // The fallback applies only to null, so an empty string from the map displays as
                // blank text.
                Text(
                    text = displayTitle ?: "Your session has timed out",
                    style = MaterialTheme.typography.mcSerifHeadlineLarge
                )

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = shortDescription ?: "Due to inactivity your session has ended.",
                    style = MaterialTheme.typography.mcSansBodySmall
                )

                Spacer(modifier = Modifier.height(24.dp))

                // This wrapper adds 16dp on each side and 8dp above the button, with no bottom
                // padding.
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The button is at least 215 by 48dp and grows for longer labels or larger
                    // font scales.
                    Button(
                        onClick = onLoginClicked,
                        modifier = Modifier
                            .wrapContentWidth()
                            .defaultMinSize(minWidth = 215.dp, minHeight = 48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.mds.actionPrimaryDefault
                        )
                    ) {
                        // The text color is set explicitly because the container color is
                        // overridden with a theme token.
                        Text(
                            text = primaryCTALabel ?: "Restart session",
                            color = MaterialTheme.mds.textButtonPrimary,
                            style = MaterialTheme.typography.mcSansButtonXsmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The stacked preview annotations each add variants (light and dark, font scales, screen sizes,
 * dynamic colors), alongside a 375 by 812dp main preview.
 */
@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
@PreviewDynamicColors
@Preview(name = "Main", heightDp = 812, widthDp = 375)
@Composable
fun ExpirationScreenPreview() {
    // The theme wrapper makes the typography and color tokens resolve as they do in the app. The
    // trailing lambda is a no-op click handler.
    MayoTheme {
        ExpirationScreenComposable(
            "Your session has timed out", "Due to inactivity your session has ended.",
            "Restart session", "Brand logo"
        ) {}
    }
}
