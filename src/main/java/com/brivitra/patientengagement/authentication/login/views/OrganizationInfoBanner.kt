/*
 * Renders a full-width banner from a banner model and emits nothing when the banner text is empty.
 * The warning flag picks the background color, icon and screen-reader wording, and the more-info
 * flag appends a "tap for more" phrase and gives the row a button role. The phrase is drawn as a
 * bold, link-colored span. The icon and text hide their own semantics, so a screen reader
 * announces only the single label set on the row. Two previews show an info banner and a warning
 * banner.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun OrganizationInfoBanner(bannerInfo: OrganizationCardViewModel.BannerInfoModel, theme: IPETheme) {
    val context = LocalContext.current
    val bannerText = bannerInfo.bannerText

    // An empty string skips the whole layout, so callers can pass an empty banner instead of
    // checking for one.
    if (bannerText.isNotEmpty()) {
        val backgroundColor = if (bannerInfo.isBannerWarning) {
            theme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR)
        } else {
            theme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR)
        }
        val iconResId = if (bannerInfo.isBannerWarning) R.drawable.warning_banner_icon else R.drawable.wp_informationcircle_outline
        // The raw banner text is inserted as the format argument of the tap-for-more resource, so
        // the phrase sits in the same string that is shown and read aloud.
        val bannerTextToShow = if (bannerInfo.hasMoreInfo) {
            stringResource(R.string.wp_login_banner_tap_for_more, bannerText)
        } else {
            bannerText
        }
        // Built from the displayed text rather than the raw text, so the spoken label also carries
        // the tap-for-more phrase when it is shown.
        val accessibilityLabel = if (bannerInfo.isBannerWarning) {
            stringResource(R.string.wp_login_warning_banner_accessibility, bannerTextToShow)
        } else {
            stringResource(R.string.wp_login_info_banner_accessibility, bannerTextToShow)
        }

        // The background is applied before the padding and fills the whole row, while the click
        // area sits inside the 8dp padding. The click handler is attached even when there is no
        // more info, so onSelected receives the context on every tap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(backgroundColor))
                .padding(8.dp)
                .clickable(
                    onClick = { bannerInfo.onSelected.invoke(context) }
                )
                .semantics(mergeDescendants = false) {
                    contentDescription = accessibilityLabel
                    if (bannerInfo.hasMoreInfo) {
                        // Only a banner that leads somewhere is announced as a button, and a plain
                        // info banner keeps the default role.
                        role = Role.Button
                    }
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon repeats what the spoken label already says, so its semantics are cleared
            // and it is not announced a second time.
            Image(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clearAndSetSemantics { }
            )

            Spacer(Modifier.width(8.dp))

            // Formatting the same resource with an empty argument leaves only the fixed phrase.
            // That phrase is searched for in the displayed text and styled as a link, while all
            // other text uses body style.
            MyChartText(
                segments = MyChartTextSegment.styleSubstringInText(
                    text = bannerTextToShow,
                    substringToStyle = context.getString(R.string.wp_login_banner_tap_for_more, ""),
                    textStyle = MyChartTextSegment("", FontRamp.Body),
                    substringStyle = MyChartTextSegment("", FontRamp.Link, listOf(MyChartTextSegmentAttribute.BOLD), theme.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR))
                ),
                modifier = Modifier.clearAndSetSemantics {
                }
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
fun PreviewInfoBanner() {
    // Only the more-info flag is named here, so the other settings keep the model's default
    // values.
    val organizationCardViewModel = OrganizationCardViewModel.BannerInfoModel("This is a test banner", hasMoreInfo = false)
    val theme = PreviewTheme
    Column {
        OrganizationInfoBanner(organizationCardViewModel, theme)
    }
}

@Composable
@Preview(showBackground = true)
fun PreviewWarningBanner() {
    // Passes two further positional values as true to show the warning variant next to the info
    // preview.
    val organizationCardViewModel = OrganizationCardViewModel.BannerInfoModel("This is a test banner", true, true)
    val theme = PreviewTheme
    Column {
        OrganizationInfoBanner(organizationCardViewModel, theme)
    }
}
