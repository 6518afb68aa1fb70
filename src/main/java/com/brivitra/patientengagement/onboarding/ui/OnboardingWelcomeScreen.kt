package com.brivitra.patientengagement.onboarding.ui

import androidx.activity.compose.BackHandler
import com.brivitra.patientengagement.core.compose.button.CoreButton
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.brivitra.patientengagement.core.compose.MyChartCard
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.compose.util.getApplicationDisplayName
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.onboarding.R

private val edgePadding: Dp = 16.dp

private val smallSpacing: Dp = 8.dp

private val mediumSpacing: Dp = 24.dp

private val largeSpacing: Dp = 32.dp

private val narrowSpacing: Dp = 8.dp

private val contentWidth: Dp = 416.dp

private val buttonWidth: Dp = 416.dp

/**
 * Welcome screen composable with background, logo, content container and access button.
 * Uses adaptive sizing based on screen dimensions and orientation.
 *
 * @param backgroundDisplayMode Display mode of the background
 * @param accessEnabled Whether the access button is enabled
 * @param onWorkflowComplete Callback when the access button is clicked
 * @param content Composable lambda providing the onboarding content container
 */
@Composable
fun OnboardingWelcomeScreen(
    backgroundDisplayMode: OnboardingWelcomeViewModel.BackgroundDisplayMode,
    accessEnabled: Boolean,
    onWorkflowComplete: () -> Unit,
    content: @Composable () -> Unit
) {
    // Back presses are consumed and ignored on this screen
    BackHandler(enabled = true) {
    }
    // Constraints supply maxWidth and maxHeight, so the sizes below follow the space actually
    // given to the screen.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Landscape means wider than tall; a square space counts as portrait.
        val isLandscape = remember(maxWidth, maxHeight) { maxWidth > maxHeight }
        // The keys include maxHeight, so a height change that keeps the orientation recomputes the
        // value. For example, at 800dp tall in portrait the logo is capped at 800 × 0.176 =
        // 140.8dp.
        val logoHeight = remember(isLandscape, maxHeight) { maxHeight * if (isLandscape) 0.22f else 0.176f }
        // In portrait with 800dp height, the content is capped at 400dp; in landscape with 400dp
        // height, it is capped at 180dp.
        val contentHeight = remember(isLandscape, maxHeight) { maxHeight * if (isLandscape) 0.45f else 0.5f }
        val horizontalPadding = mediumSpacing
        // Spacing
        val headerSpacing = remember(isLandscape) { if (isLandscape) smallSpacing else edgePadding }
        // Landscape has less height, so the top gap shrinks from 32dp to 8dp, and the spacing
        // between items drops from 16dp to 8dp.
        val topSpacerHeight = remember(isLandscape) { if (isLandscape) narrowSpacing else largeSpacing }
        // Background depending on the display mode
        OnboardingWelcomeBackground(backgroundDisplayMode)
        // Column with spacer, logo, content container and access button
        Column(
            modifier = SystemBarsUtils.addEdgeToEdgePadding(
                Modifier, null, true, true, true, true
            ).padding(horizontal = horizontalPadding).fillMaxSize(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(headerSpacing)
        ) {
            // spacedBy also places headerSpacing after this spacer, so the logo sits
            // topSpacerHeight plus headerSpacing below the top padding.
            Spacer(modifier = Modifier.height(topSpacerHeight))
            // Logo
            OnboardingApplicationLogo(modifier = Modifier.heightIn(min = 0.dp, max = logoHeight))
            // The width is a fixed 416dp, not a maximum, so a narrower screen with 24dp side
            // padding can still get a container wider than the column.
            OnboardingWelcomeContentContainer(
                modifier = Modifier.width(contentWidth).heightIn(min = 0.dp, max = contentHeight),
                content = content
            )
            // The button stays visible but disabled until accessEnabled is true; clicking it runs
            // the handler that records consent.
            CoreButton(
                onClick = onWorkflowComplete,
                type = ButtonType.STANDARD,
                text = stringResource(R.string.wp_onboarding_access_button, getApplicationDisplayName()),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                enabled = accessEnabled,
                modifier = Modifier.width(buttonWidth).align(Alignment.CenterHorizontally)
            )
        }
    }
}

/**
 * Card holding the welcome content (update text and consent rows), scrolling when it is taller
 * than the space given to it.
 */
@Composable
private fun OnboardingWelcomeContentContainer(modifier: Modifier, content: @Composable () -> Unit) {
    MyChartCard(modifier = modifier) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(edgePadding),
            verticalArrangement = Arrangement.spacedBy(smallSpacing)
        ) {
            content()
        }
    }
}
