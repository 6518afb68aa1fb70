package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

@Composable
fun ClipHeaderImageView(
    @DrawableRes resId: Int,
    landscape: Boolean,
) {
    // bit of trickery here to get the width of the container
    // we need to switch to this technique since we are anchoring to the bottom center of the screen
    // so the actual Image layer's bounds may be different from that of the containers...
    val imageLayerSizeMaxWidth = remember { mutableFloatStateOf(0f) }
    // The 32 here is in dp; multiplying by the screen density converts it to pixels, so 32 becomes
    // 96 px at density 3.0.
    val cornerRadiusPx = 32 * LocalContext.current.resources.displayMetrics.density
    val imagePainter = painterResource(resId)
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned {
            // This records the full container width so the canvas can find its own offset inside
            // it; it stays 0 until the first layout pass has run.
            imageLayerSizeMaxWidth.floatValue = it.size.width.toFloat()
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // The canvas keeps the image's aspect ratio, sizes itself from the height first, and sits
        // at the bottom center, so it can end up wider or narrower than the container.
        Canvas(
            modifier = Modifier.aspectRatio(
                imagePainter.intrinsicSize.width / imagePainter.intrinsicSize.height,
                matchHeightConstraintsFirst = true
            ).fillMaxSize()
                .align(Alignment.BottomCenter)
        ) {
            val height = size.height
            val width = size.width
            // The first argument is the horizontal offset of the canvas inside the container; a
            // 1080 px container with a 1200 px canvas gives (1080 - 1200) / 2 = -60.
            val clip = calculateNegativeSpace(
                (imageLayerSizeMaxWidth.floatValue - width) / 2,
                height,
                width,
                cornerRadiusPx,
                landscape,
            )
            if (!landscape) {
                // Intersect keeps only the pixels inside the clip path.
                clipPath(clip, ClipOp.Intersect) {
                    with(imagePainter) {
                        draw(
                            Size(
                                width,
                                height
                            )
                        )
                    }
                }
            } else {
                // don't need to clip bottom corners as it's off screen.
                with(imagePainter) {
                    draw(
                        Size(
                            width,
                            height
                        )
                    )
                }
            }
        }
    }
}
