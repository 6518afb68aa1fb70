/*
 * Draws a pill-shaped on/off switch that only displays the isOn value it is given; it has no click
 * handling, so the caller owns the state and recomposes with a new value. A white dot slides
 * between two fixed x offsets through animateFloatAsState. The track fades between the theme's
 * positive semantic color and gray through animateColorAsState. When on, a white checkmark appears
 * at the left end, the side the dot has moved away from.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * A reusable Compose toggle switch styled from IPETheme.
 *
 * @param context the context used to resolve branded colors
 * @param isOn whether the toggle is currently on
 * @param theme the current IPETheme instance
 */
@Composable
@Suppress("FunctionNaming")
fun MyChartToggleSwitch(context: Context, isOn: Boolean, theme: IPETheme) {
    val padding = 4.dp
    val trackWidth = 48.dp
    val trackHeight = 28.dp
    // The dot fills half the inner width: (48 - 2*4) / 2 = 20dp. In the 28dp track that also
    // leaves (28 - 20) / 2 = 4dp above and below it.
    val dotSize = (trackWidth - padding * 2) / 2
    // Animates a plain dp number rather than a Dp. On targets 48 - 20 - 4 = 24 and off targets 4,
    // so the dot keeps a 4dp gap from whichever end it rests at; .dp turns the number back into a
    // Dp below.
    val offsetX by animateFloatAsState(
        targetValue = if (isOn) (trackWidth - dotSize - padding).value else padding.value,
        label = "dotOffset"
    )
    // Colors
    val trackColor by animateColorAsState(
        targetValue = if (isOn) Color(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR)) else Color.Gray,
        label = "backgroundColor"
    )
    Box(
        modifier = Modifier
            .size(width = trackWidth, height = trackHeight)
            .background(trackColor, RoundedCornerShape(16.dp))
    ) {
        // The row spans the whole track and is shifted by offsetX, so the dot sits at that offset
        // from the track's left edge while staying vertically centered.
        Row(
            modifier = Modifier
                .offset(x = offsetX.dp)
                .size(width = trackWidth, height = trackHeight),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color.White, CircleShape)
                    .size(dotSize)
            )
        }
        // The checkmark row is shifted only by padding, so the 20dp icon sits at x = 4dp, the spot
        // the dot leaves when it moves to 24dp.
        if (isOn) {
            Row(
                modifier = Modifier
                    .offset(x = padding)
                    .size(width = trackWidth, height = trackHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.wp_checkmark),
                    contentDescription = null,
                    modifier = Modifier
                        .size(dotSize),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}

// Preview for MyChartToggleSwitch
@Preview(showBackground = true)
@Suppress("FunctionNaming")
@Composable
private fun MyChartToggleSwitchPreview() {
    Column(modifier = Modifier.padding(8.dp)) {
        // The theme's color is read only on the on branch, so this is the switch that calls
        // PreviewTheme.getBrandedColor; the off switch below stays gray.
        MyChartToggleSwitch(
            LocalContext.current,
            isOn = true,
            theme = PreviewTheme
        )
        Spacer(modifier = Modifier.size(16.dp))
        MyChartToggleSwitch(
            LocalContext.current,
            isOn = false,
            theme = PreviewTheme
        )
    }
}
