/*
 * Draws the onboarding welcome background in one of two modes chosen by the caller. In animated
 * mode, a saved counter goes up by one every 50 ms while animation is on. The canvas turns that
 * counter into a horizontal offset, so the image scrolls and wraps around as two slices drawn side
 * by side. A corner button flips the on/off flag, which restarts or ends the ticking effect. In
 * static mode, a branding bitmap fills the box, cropped.
 */
package com.brivitra.patientengagement.onboarding.ui

import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.onboarding.R
import kotlin.math.ceil
import kotlinx.coroutines.delay

/**
 * Density-scaled margin added above and below the drawn image, so it reaches slightly past the top
 * and bottom edges, where the clip cuts it off.
 */
private const val STARTING_BORDER_HEIGHT_IN_PIXELS = 2

@Composable
internal fun OnboardingWelcomeBackground(backgroundDisplayMode: OnboardingWelcomeViewModel.BackgroundDisplayMode) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().clipToBounds(),
    ) {
        when (backgroundDisplayMode) {
            OnboardingWelcomeViewModel.BackgroundDisplayMode.Animated -> {
                val context = LocalContext.current
                // Saved across recreation, so the reduced-animation setting is only read when this
                // state is first created.
                var animationEnabled by rememberSaveable {
                    // Start paused when the system asks for reduced animations.
                    mutableStateOf(!AccessibilityUtil.isReduceAnimationsEnabled(context))
                }
                // Counts ticks, in density-independent units. The value grows without limit; the
                // draw step wraps it with a modulo by the image width. It is saved, so the scroll
                // position survives recreation.
                var variance by rememberSaveable { mutableDoubleStateOf(0.0) }
                // Keyed on the flag, so each toggle cancels the running loop and starts a new
                // effect. When the flag is false, the new loop exits at once. Each increment
                // changes state read in onDraw, which triggers a redraw. At density 2, 20 ticks
                // per second move the image by 40 pixels per second.
                LaunchedEffect(animationEnabled) {
                    // While animation is enabled, keep shifting the image.
                    while (animationEnabled) {
                        variance += 1.0
                        delay(50)
                    }
                }
                val backgroundImage = ImageBitmap.imageResource(R.drawable.onboarding_welcome_background)
                // The same bitmap is passed to the status bar helper, so the bar matches the
                // background.
                SystemBarsUtils.ApplyImageBackgroundToStatusBar(backgroundImage)

                val imageSize = IntSize(backgroundImage.width, backgroundImage.height)
                // Example: a 1000x500 image, a 1080x2000 surface, density 2 and variance 300. The
                // offset is 600 % 1000 = 600. The scale is 2000/500 = 4, since 4000 is not less
                // than 1080. The first slice takes source x 600 to 1000 and is drawn 1600 wide,
                // 2008 tall, at y -4. The second slice takes source 0 to 600 and is drawn from x
                // 1599.
                Canvas(
                    modifier = Modifier.fillMaxSize().clipToBounds(),
                    onDraw = {
                        // Horizontal shift of the image, wrapped to the image width.
                        val varianceInPixels = (variance * density).toInt() % imageSize.width
                        val borderSize = (density * STARTING_BORDER_HEIGHT_IN_PIXELS).toInt()

                        // By default, the image is scaled to fit the surface height.
                        var scale = size.height.toDouble() / imageSize.height
                        var scaledToWidth = false
                        if (imageSize.width * scale < size.width) {
                            // Scaled to the height the image would be narrower than the surface,
                            // so it is scaled to fit the surface width instead.
                            scale = size.width.toDouble() / imageSize.width
                            // Example: a 1000x500 image on a 1080x400 surface. Scaling to the
                            // height (0.8) gives 800 < 1080, so the scale becomes 1.08. The scaled
                            // height is 540, and the image is drawn 140 pixels higher, plus the
                            // border.
                            scaledToWidth = true
                        }

                        val firstSrcOffset = IntOffset(varianceInPixels, 0)
                        val firstSrcSize = IntSize(imageSize.width - varianceInPixels, imageSize.height)
                        val secondSrcSize = IntSize(varianceInPixels, imageSize.height)
                        val scaledHeight = ceil(imageSize.height * scale).toInt()
                        // When scaled to the width, the overflowing height is cut off at the top.
                        val firstDstOffset = IntOffset(
                            0,
                            -(if (scaledToWidth) ceil(scaledHeight.toDouble() - size.height).toInt() else 0) - borderSize,
                        )
                        val firstDstSize = IntSize(ceil(firstSrcSize.width * scale).toInt(), scaledHeight + borderSize * 2)
                        // The second section overlaps the first by one pixel to avoid a visible seam.
                        val secondDstOffset = IntOffset(firstDstSize.width - 1, firstDstOffset.y)
                        val secondDstSize = IntSize(ceil(secondSrcSize.width * scale).toInt(), firstDstSize.height)

                        // Draw the part of the image right of the variance position at the start of the surface.
                        drawImage(
                            image = backgroundImage,
                            srcOffset = firstSrcOffset,
                            srcSize = firstSrcSize,
                            dstOffset = firstDstOffset,
                            dstSize = firstDstSize,
                        )

                        if (varianceInPixels >= 0) {
                            // Draw the wrapped-around start of the image right after the first section.
                            drawImage(
                                image = backgroundImage,
                                srcOffset = IntOffset.Zero,
                                srcSize = secondSrcSize,
                                dstOffset = secondDstOffset,
                                dstSize = secondDstSize,
                            )
                        }
                    },
                )

                // Flipping the flag re-keys the effect above and swaps the button icon. The
                // edge-to-edge padding keeps the button clear of the system bars before the 8 dp
                // inset.
                OnboardingWelcomeBackgroundAnimationToggleButton(
                    enabled = animationEnabled,
                    onClick = { animationEnabled = !animationEnabled },
                    modifier =
                        with(SystemBarsUtils) {
                            Modifier
                                .align(Alignment.BottomEnd)
                                .addEdgeToEdgePadding()
                        }.padding(8.dp),
                )
            }

            OnboardingWelcomeViewModel.BackgroundDisplayMode.Static -> {
                val brandingSplashImage = refApi?.brandingSplashImage
                // Turns the branding splash drawable's bitmap into a Compose ImageBitmap.
                val bitmap = (brandingSplashImage as BitmapDrawable).bitmap
                val backgroundImage: ImageBitmap = bitmap.asImageBitmap()
                // Unlike the animated branch, the status bar only gets the image when edge-to-edge
                // is on.
                if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                    SystemBarsUtils.ApplyImageBackgroundToStatusBar(backgroundImage)
                }
                // Crop keeps the aspect ratio, fills both dimensions and cuts off the overflow. A
                // null description marks the image as decorative.
                Image(
                    bitmap = backgroundImage,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Shows a pause icon while the animation runs and a play icon while it is paused. The spoken label
 * matches the action a tap will take. The button is sized at 48 dp to give a usable touch target.
 */
@Composable
private fun OnboardingWelcomeBackgroundAnimationToggleButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recomputed only when the enabled flag changes.
    val iconResId =
        remember(enabled) {
            if (enabled) {
                R.drawable.pause_in_circle
            } else {
                R.drawable.play_in_circle
            }
        }
    val contentDescriptionResId =
        remember(enabled) {
            if (enabled) {
                R.string.wp_onboarding_pause_button
            } else {
                R.string.wp_onboarding_play_button
            }
        }
    Image(
        painter = painterResource(iconResId),
        contentDescription = stringResource(contentDescriptionResId),
        modifier = modifier.size(48.dp).clickable(onClick = onClick),
    )
}
