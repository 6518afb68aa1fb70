/*
 * Draws a looping loading indicator of three filled circles that each grow from nothing to full
 * size while fading out. Each circle starts a little later than the one before, so they appear as
 * ripples. A preview renders it inside the app theme.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mds
import kotlinx.coroutines.delay

@Composable
fun RippleLoadingAnimation(
    color: Color = MaterialTheme.mds.actionPrimaryDefault,
    duration: Int = 1500,
    size: Dp = 350.dp,
) {
    // Each ripple keeps its own progress from 0 to 1, and remember keeps that progress across
    // recompositions.
    val animatable1 = remember { Animatable(0f) }
    val animatable2 = remember { Animatable(0f) }
    val animatable3 = remember { Animatable(0f) }

    // Create a list of animatables
    val animatables = listOf(animatable1, animatable2, animatable3)

    // Launch each effect with a delay between them
    animatables.forEachIndexed { index, animatable ->
        LaunchedEffect(Unit) {
            // This staggers the start times. With the default 1500 the delay is 150 ms per step,
            // so the ripples start at 150, 300 and 450 ms. Integer division makes the delay 0 for
            // any duration under 10. Because the effect is keyed on Unit, a later change to
            // duration does not restart it.
            delay((duration / 10) * (index + 1).toLong())
            // With Restart, each cycle jumps back to 0. This call suspends for as long as the
            // composable stays in composition.
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = duration,
                        delayMillis = 0,
                        easing = FastOutLinearInEasing
                    ),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    // Each ripple scales by its progress and gets alpha 1 − progress, so a full-size ripple is
    // invisible. Any alpha the given color already has is replaced.
    Box(
        Modifier
            .size(size)
            .background(Color.Transparent)
    ) {
        // Draw each ripple
        animatables.forEach { animatable ->
            Box(
                modifier = Modifier
                    .scale(animatable.value)
                    .size(size)
                    .clip(CircleShape)
                    .background(color.copy(alpha = 1 - animatable.value))
            )
        }
    }
}

@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
fun RippleLoadingAnimationPreview() {
    // The theme supplies the mds colors that the default color argument reads.
    MayoTheme {
        RippleLoadingAnimation()
    }
}
