package com.brivitra.patientengagement.homepage

import androidx.core.view.WindowInsetsCompat

/**
 * The state the home page publishes through [HomePageStateHolder]: the window insets it was laid
 * out with, so views shown over it (such as onboarding) can keep clear of the system bars.
 */
typealias HomePageState = WindowInsetsCompat
