/*
 * Shows a header drawable that, one second after entering composition, cross-fades to the next
 * list entry when one exists. A remembered index, bumped by a one-shot effect, drives
 * AnimatedContent, which picks the drawable by orientation and clipping.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun TransitioningHeaderImageView(
    @DrawableRes portraitResList: List<Int>,
    @DrawableRes landscapeResList: List<Int>,
    landscape: Boolean,
    clipped: Boolean
) {
    val imageIndex = remember { mutableIntStateOf(0) }
    // Keyed on Unit, so it runs once and advances the index at most one step.
    LaunchedEffect(key1 = Unit) {
        delay(1000L)
        if (imageIndex.intValue != portraitResList.lastIndex) {
            imageIndex.intValue++
        }
    }
    AnimatedContent(
        targetState = imageIndex.intValue,
        label = "HeaderImageAnim",
        transitionSpec = {
            fadeIn(tween(durationMillis = 1500, delayMillis = 90)) togetherWith fadeOut(
                animationSpec = tween(durationMillis = 1500)
            )
        }
    ) {
        // The index is bounded by the portrait list, so a non-empty landscape list needs at least
        // as many entries.
        val resId = if (landscape && !landscapeResList.isEmpty()) {
            landscapeResList[it]
        } else {
            portraitResList[it]
        }
        // Landscape always goes unclipped here, whatever clipped says.
        if (clipped && !landscape) {
            ClipHeaderImageView(resId, landscape)
        } else {
            BasicHeaderImageView(resId)
        }
    }
}
