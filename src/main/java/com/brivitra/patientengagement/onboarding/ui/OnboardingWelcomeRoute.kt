package com.brivitra.patientengagement.onboarding.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Navigation routes of the onboarding welcome flow (see [OnboardingWelcomeNavHost]). The serial
// names identify each route when it is serialized, so they must stay stable for saved navigation
// state to restore.

@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.OnboardingWelcomeScreen")
data object OnboardingWelcomeScreen

@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.EulaScreen")
data object EulaScreen

@Serializable
@SerialName("com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeRoute.PrivacyPolicyScreen")
data object PrivacyPolicyScreen
