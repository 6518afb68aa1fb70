package com.brivitra.patientengagement.core.compose.modifiers

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.ColorUtils
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

/**
 * Applies a shimmering border around a composable element.
 *
 * The highlight of the border follows device rotation as reported by the rotation vector sensor,
 * on devices that have one. The sensor is only used when [shouldShimmer] is true and reduced
 * animations are not enabled.
 *
 * @param borderColor The base color of the border.
 * @param strokeWidth The stroke width of the border in pixels. Default is 6.
 * @param cornerRadius The radius in pixels for rounded corners of the border. Default is 25.
 * @param topOffset The vertical offset from the top in pixels. Default is 0.
 * @param animate Boolean that indicates whether the border should be animating.
 * @param shouldShimmer Boolean indicating whether the highlight follows device rotation. Default is true.
 *
 * @return A [Modifier] that applies a dynamic shimmering border to the composable.
 */
fun Modifier.shimmeringBorder(
    borderColor: Color,
    strokeWidth: Float = 6f,
    cornerRadius: Float = 25f,
    topOffset: Int = 0,
    animate: Boolean = true,
    shouldShimmer: Boolean = true
): Modifier = composed {
    val context = LocalContext.current

    // State for device rotation, layout size, dash effect animation, and sensor availability
    val rotationState = remember { mutableStateOf(Triple(0f, 0f, 0f)) }
    val layoutSize = remember { mutableStateOf(IntSize.Zero) }
    val dashOffset = remember { Animatable(0f) }
    val sensorUnresponsive = remember { mutableStateOf(false) }

    // Compute the gradient based on the layout size and border color
    val gradient = remember(layoutSize.value.width, borderColor) {
        val colorArgb = borderColor.toArgb()
        LinearGradient(
            0f, 0f, layoutSize.value.width.toFloat(), 0f,
            intArrayOf(colorArgb, ColorUtils.blendARGB(colorArgb, Color.White.toArgb(), 0.95f), colorArgb),
            floatArrayOf(0.45f, 0.5f, 0.55f),
            Shader.TileMode.CLAMP
        )
    }

    if (shouldShimmer && !AccessibilityUtil.isReduceAnimationsEnabled(context)) {
        // Register rotation sensor listener if animations are not reduced
        DisposableEffect(Unit) {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            if (sensorManager == null) {
                // Without a sensor service or rotation vector sensor, rotation stays at zero and
                // the highlight stays at its default angle.
                onDispose {}
            } else {
                val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                if (sensor == null) {
                    onDispose {}
                } else {
                    val listener = ShimmeringBorderRotationListener(rotationState)
                    // SENSOR_DELAY_GAME gives frequent updates so the highlight tracks motion
                    // smoothly.
                    sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)

                    onDispose {
                        // Unregistering on dispose stops sensor callbacks after the element leaves
                        // composition.
                        sensorManager.unregisterListener(listener)
                    }
                }
            }
        }
    }

    // Animate dash offset progressively when applicable
    LaunchedEffect(
        animate,
        layoutSize.value,
        ShimmeringBorderDrawInEffect(animate, dashOffset, sensorUnresponsive, layoutSize)
    )

    Modifier.onSizeChanged { layoutSize.value = it }.let { sizeModifier ->
        this.then(sizeModifier.drawBehind {
            // Rotation components are scaled by 10 so small tilts move the highlight a visible
            // distance in pixels.
            val angle = rotationState.value.third * 10
            val tiltX = rotationState.value.second * 10

            // Wrapping keeps the horizontal shift within one width either side (range 2 * width),
            // so the highlight never drifts off for good; e.g. width 200 maps 250 to -150.
            val correctedAngle = angle.modSym(size.width * 2f)
            // Vertical shift wraps within 1.25 heights either side, so strong tilt cycles the
            // highlight rather than pushing it out of view.
            val correctedTiltX = tiltX.modSym(size.height * 2.5f)

            // Apply transformation matrix to the gradient
            val matrix = Matrix().apply {
                // The gradient starts at 45 degrees and counter-rotates with the first rotation
                // component, pivoting on the center of the element.
                postRotate(45f - rotationState.value.first, size.width / 2f, size.height / 2f)
                postTranslate(-correctedAngle, correctedTiltX)
            }
            gradient.setLocalMatrix(matrix)

            // Define paint for border stroke
            val paint = Paint().apply {
                style = Paint.Style.STROKE
                this.strokeWidth = strokeWidth
                shader = gradient
                // The dash is dashOffset long and its gap exceeds the perimeter, so only the first
                // dashOffset pixels of the path are drawn and the border grows as the value rises.
                pathEffect = DashPathEffect(floatArrayOf(dashOffset.value, (size.width + size.height) * 2), 0f)
            }

            // Insetting by half the stroke keeps the whole stroke inside the bounds.
            val baseRect = RectF(
                strokeWidth / 2,
                strokeWidth / 2,
                size.width - strokeWidth / 2,
                size.height - strokeWidth / 2
            )

            // Moves the top edge down by a further half stroke plus topOffset, so the top run can
            // sit lower than the other sides.
            baseRect.top += strokeWidth/2 + topOffset

            val path = Path().apply {
                // The path starts 70 pixels in from the left on the top edge, so the dash reveal
                // begins there and runs clockwise.
                moveTo(baseRect.left + 70f, baseRect.top)

                lineTo(baseRect.right - cornerRadius, baseRect.top)
                arcTo(RectF(baseRect.right - cornerRadius, baseRect.top, baseRect.right, baseRect.top + cornerRadius), 270f, 90f, false)

                lineTo(baseRect.right, baseRect.bottom - cornerRadius)
                arcTo(RectF(baseRect.right - cornerRadius, baseRect.bottom - cornerRadius, baseRect.right, baseRect.bottom), 0f, 90f, false)

                lineTo(baseRect.left + cornerRadius, baseRect.bottom)
                arcTo(RectF(baseRect.left, baseRect.bottom - cornerRadius, baseRect.left + cornerRadius, baseRect.bottom), 90f, 90f, false)

                lineTo(baseRect.left, baseRect.top + cornerRadius)
                arcTo(RectF(baseRect.left, baseRect.top, baseRect.left + cornerRadius, baseRect.top + cornerRadius), 180f, 90f, false)

                close()
            }

            // Draw the gradient border behind the content
            drawContext.canvas.nativeCanvas.drawPath(path, paint)
        })
    }
}

/**
 * Modular Symmetry for Floats: wraps the value into the range [-b / 2, b / 2)
 */
private fun Float.modSym(b: Float): Float {
    val half = b / 2f
    val remainder = (this + half) % b
    // Kotlin % keeps the sign of the dividend, so negative remainders are shifted up by b before
    // re-centering.
    return (if (remainder < 0f) remainder + b else remainder) - half
}
