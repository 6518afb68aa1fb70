/*
 * Shows a white banner with rounded corners and a grey border, holding a logo and a sentence whose
 * embedded "learn more" phrase is styled as a clickable link. The link annotation and an
 * accessibility click action on the whole text both call the same onSelected handler, so touch and
 * screen-reader users reach the same action. The theme supplies the link color.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * This view is used to display an informational banner for an Epic ID login.
 * It also has tappable "Learn more" text that invokes the selection handler.
 * @param theme The theme used for the link color.
 * @param onSelected The selection handler when the banner or its "learn more" text is tapped.
 */
@Composable
fun EpicIDLoginBanner(
    onSelected: () -> Unit,
    modifier: Modifier = Modifier,
    theme: IPETheme,
) {
    // The link phrase is resolved first and then formatted into the banner sentence as an
    // argument, so the exact same string can be found inside bannerText and restyled as the link.
    val textToRemove = stringResource(R.string.wp_login_epic_id_learn_more)
    val bannerText = stringResource(R.string.wp_login_epic_id_banner_text, textToRemove)
    // Only styling is set on these two segments. Their text stays empty, and the sentence with its
    // link phrase is passed separately to styleSubstringInText.
    val baseSegment = MyChartTextSegment(
        text = "",
        fontRamp = FontRamp.Body
    )
    // The link color comes from the theme's branded LINK_COLOR, converted to an ARGB int. Tapping
    // the annotation tagged learn_more calls onSelected.
    val linkSegment = MyChartTextSegment(
        text = "",
        fontRamp = FontRamp.Link,
        overrideColor = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR).toArgb(),
        link = LinkAnnotation.Clickable(
            tag = "learn_more",
            linkInteractionListener = LinkInteractionListener { onSelected() }
        )
    )

    // Render the banner container with logo and text elements,
    // with tappable "learn more" text nested inside the banner.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color = Color.White)
            .padding(3.dp)
            .border(1.dp, color = colorResource(R.color.wp_Grey69), shape = RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no content description the logo is decorative and screen readers skip it. It
            // takes 56dp of row width: 40dp plus 8dp of padding on each side.
            Image(
                painter = painterResource(id = R.drawable.heartkey_with_circle),
                contentDescription = null,
                modifier = Modifier
                    .padding(8.dp)
                    .size(40.dp)
            )

            // weight(1f) gives the text all the row width left after the logo.
            MyChartText(
                segments = MyChartTextSegment.styleSubstringInText(bannerText, textToRemove,
                    baseSegment, linkSegment
                ),
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 16.dp)
                    .padding(start = 2.dp)
                    .padding(end = 12.dp)
                    .weight(1f)
                    .semantics(mergeDescendants = false) {
                        // Registers an accessibility click on the whole text, so screen-reader
                        // users can trigger onSelected without reaching the inline link. Returning
                        // true reports the action as handled.
                        onClick {
                            onSelected()
                            true
                        }
                    }
            )
        }

    }
}

@Composable
@Preview(showBackground = true)
internal fun EpicIDLoginBannerPreview() {
    EpicIDLoginBanner(
        onSelected = {},
        theme = LoginTheme()
    )
}
