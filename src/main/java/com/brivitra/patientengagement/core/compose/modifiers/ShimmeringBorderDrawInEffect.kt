package com.brivitra.patientengagement.core.compose.modifiers

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Effect body that draws the border in: once the element has a measured size, the dash grows
 * from nothing to the whole perimeter, or is set to the whole perimeter at once when the border
 * does not animate.
 */
internal class ShimmeringBorderDrawInEffect(
    private val animate: Boolean,
    private val dashOffset: Animatable<Float, AnimationVector1D>,
    private val sensorUnresponsive: MutableState<Boolean>,
    private val layoutSize: MutableState<IntSize>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The perimeter depends on the size, so this waits for the first non-zero one.
        val size = NonZeroSizeFlow(snapshotFlow { layoutSize.value }).first()
        val perimeter = (size.width + size.height) * 2f
        if (animate && !sensorUnresponsive.value) {
            dashOffset.snapTo(0f)
            dashOffset.animateTo(perimeter, tween(durationMillis = 1500))
        } else {
            dashOffset.snapTo(perimeter)
        }
    }
}
