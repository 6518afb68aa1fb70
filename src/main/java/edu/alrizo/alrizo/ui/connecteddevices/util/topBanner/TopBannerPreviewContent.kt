/*
 * Shows TopBanner for previews inside a column with 16 dp padding. The banner gets the given props
 * and a remembered empty close handler, so tapping close here has no effect.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util.topBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun TopBannerPreviewContent(bannerProps: BannerProps) {
    return Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBanner(
            props = bannerProps,
            onCloseClicked = remember { {} }
        )
    }
}
