/*
 * Draws a drawable resource as a square image with 20 dp of space above and 30 dp below, and gives
 * it no content description so screen readers skip it.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun BasicHeaderImageView(@DrawableRes drawableRes: Int){
    Image(painter = painterResource(id = drawableRes),
        contentDescription = null,
        modifier = Modifier
            .aspectRatio(1f, true)
            .padding(top = 20.dp, bottom = 30.dp))
}
