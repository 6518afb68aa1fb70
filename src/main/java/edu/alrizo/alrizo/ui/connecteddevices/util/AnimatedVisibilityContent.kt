/*
 * Binds one item to its composable so AnimatedVisibility's content slot can draw it. The animation
 * scope passed in is not read.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget

class AnimatedVisibilityContent<T>(
    private val animatedContent: @Composable (T) -> Unit,
    private val item: T
) {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    operator fun invoke(scope: AnimatedVisibilityScope) {
        animatedContent(item)
    }
}
