/*
 * Draws a tappable card styled as interactable, holding a row with a 48 dp image and a line of
 * body text. A tap anywhere in the row calls onClick.
 */
package com.brivitra.patientengagement.core.ui.buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * A tappable card showing an image beside its description, styled as an interactable card.
 */
@Composable
fun InteractableCard(
    @DrawableRes imageId: Int,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    MyChartCard(modifier = modifier, isInteractable = true) {
        // The click handler comes before the 16 dp padding, so taps on the padded area also count.
        Row(
            modifier = Modifier.clickable(onClick = onClick).padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The image has a null content description, so screen readers skip it and read only
            // the text beside it.
            Image(painter = painterResource(imageId), contentDescription = null, modifier = Modifier.size(48.dp))
            MyChartText(text = contentDescription, fontRamp = FontRamp.Body)
        }
    }
}
