@file:JvmName("SessionTimeouts")

package com.brivitra.patientengagement.onboarding.service

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

/**
 * How long after the privacy policy was updated the user is reminded to read it again: a fixed
 * two hours.
 */
val privacyPolicyResetTimeout: Duration = 2.hours
