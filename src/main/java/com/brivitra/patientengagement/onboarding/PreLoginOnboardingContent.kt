/*
 * Wraps the pre-login activity as a composable function value, so invoking it draws that
 * activity's pager.
 */
package com.brivitra.patientengagement.onboarding

import androidx.compose.runtime.Composable

/**
 * Content shown by the PreLoginOnboarding screen.
 */
internal class PreLoginOnboardingContent(
    private val activity: PreLoginOnboardingActivity,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.renderPreLoginPager()
    }
}
