/*
 * Shows a text label followed by three dots whose opacity ramps from 0 to 1 over and over. One
 * infinite transition drives three float animations, one per dot, each started a third of
 * `duration` later than the one before. A `Row` lays out the label, a spacer before each dot, and
 * the dots, which read those animated values. The preview renders the defaults inside `MayoTheme`.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mds

/**
 * Compose UI Typing Animation: the text followed by three dots that fade in one after another.
 */
@Composable
fun TypingAnimation(
    text: String = "Loading",
    textStyle: TextStyle = MaterialTheme.typography.mcSansHeadlineMedium,
    textColor: Color = MaterialTheme.mds.textPrimary,
    dotColor: Color = Color.Black,
    dotFontSize: Float = 24f,
    padding: Int = 4,
    duration: Int = 600
) {
    // All three dot animations hang off this one transition, so they run while this composable is
    // shown.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // The first dot has no delay. With `RepeatMode.Restart` it jumps back to fully transparent at
    // the end of each ramp rather than fading out.
    val alpha1 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = duration,
                delayMillis = 0,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )
    // The delay uses integer division, so the default 600 gives 200 ms, while 100 would give 33
    // ms. The alpha holds at 0 during the delay.
    val alpha2 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = duration,
                delayMillis = duration / 3,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )
    // Multiplying before dividing keeps the delay at two thirds: the default 600 gives 400 ms.
    val alpha3 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = duration,
                delayMillis = duration * 2 / 3,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )

    // The row fills the width but packs its children from the start edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(text = text, color = textColor, style = textStyle)
        // The same `padding` in dp separates the label from the first dot and each dot from the
        // next.
        Spacer(Modifier.width(padding.dp))
        // The explicit `fontSize` and `color` replace those in `textStyle`; its other attributes
        // still apply.
        Text(
            modifier = Modifier.alpha(alpha1),
            text = ".",
            color = dotColor,
            fontSize = dotFontSize.sp,
            style = textStyle
        )
        Spacer(Modifier.width(padding.dp))
        Text(
            modifier = Modifier.alpha(alpha2),
            text = ".",
            color = dotColor,
            fontSize = dotFontSize.sp,
            style = textStyle
        )
        Spacer(Modifier.width(padding.dp))
        Text(
            modifier = Modifier.alpha(alpha3),
            text = ".",
            color = dotColor,
            fontSize = dotFontSize.sp,
            style = textStyle,
        )
    }
}

@Preview
@Composable
fun TypingAnimationPreview() {
    MayoTheme {
        TypingAnimation()
    }
}
