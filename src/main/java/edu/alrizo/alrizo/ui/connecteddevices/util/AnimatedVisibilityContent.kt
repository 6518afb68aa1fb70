package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget

/**
 * Holds the item so the animated body always renders the same item as its row header.
 */
class AnimatedVisibilityContent(
    private val animatedContent: @Composable (Any) -> Unit,
    private val item: Any
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(scope: AnimatedVisibilityScope) {
        animatedContent(item)
    }
}
