/*
 * Renders a pill-shaped share button by passing a share icon and a localized label to
 * CoreViewButton, which supplies the white Material button container around them. The icon is
 * tinted with the current theme's branded link color, and the label uses the link font ramp, so
 * both read as one link-styled action.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun CoreShareButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The theme is used only for the icon tint below.
    val theme = PEThemeProvider.currentTheme

    // RoundedCornerShape(50) sets a 50 percent corner radius, so both ends become full
    // half-circles whatever the button's height.
    CoreViewButton(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        modifier = modifier
    ) {
        // A null contentDescription makes accessibility services skip this icon, leaving the label
        // that follows to describe the button. The 4 dp end padding separates the icon from the
        // label in the button's row.
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = null,
            tint = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR),
            modifier = Modifier.padding(end = 4.dp)
        )

        MyChartText(
            text = stringResource(R.string.wp_file_view_share),
            fontRamp = FontRamp.Link
        )
    }
}

@Preview
@Composable
private fun ShareButtonPreview() {
    // The preview uses a no-op click handler and the default modifier.
    CoreShareButton(onClick = {})
}
