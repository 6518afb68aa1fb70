/*
 * Draws the welcome logo. It uses the reference API's branded drawable when the application API
 * marks the app as branded, and falls back to the module's default logo otherwise. The content
 * description is formatted with the application's display name.
 */
package com.brivitra.patientengagement.onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.compose.util.getApplicationDisplayName
import com.brivitra.patientengagement.onboarding.R

/**
 * Display branded logo for the application.
 *
 * @hide
 *
 * @param modifier modifier to apply to the logo.
 */
@Composable
internal fun OnboardingApplicationLogo(
    modifier: Modifier
) {
    Image(
        painter = painterResource(id = getLogoResId()),
        contentDescription = stringResource(R.string.wp_onboarding_ax_welcome_logo, getApplicationDisplayName()),
        modifier = modifier
    )
}

/**
 * The takeIf keeps brandingWelcomeLogo only when isBrandedApp is true. If the app is not branded,
 * if either API is null, or if the logo is null, the elvis operator returns
 * R.drawable.welcome_screen_logo.
 */
private fun getLogoResId() =
    getRefApi()?.brandingWelcomeLogo.takeIf {
        getApplicationApi()?.isBrandedApp == true
    } ?: R.drawable.welcome_screen_logo
