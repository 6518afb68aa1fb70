/*
 * Wraps the given activity as a composable function object; invoking it draws that activity's
 * renderPager content.
 */
package com.brivitra.patientengagement.onboarding

import androidx.compose.runtime.Composable

internal class OnboardingContent(
    private val activity: DetailedPushNotificationsOnboardingActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.renderPager()
    }
}
