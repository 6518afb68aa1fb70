@file:JvmName("ResetTimeouts")

package com.brivitra.patientengagement.onboarding.service

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

/**
 * How long after the terms of use were updated the user is asked to accept them again. Also two
 * hours; kept separate from the session timeout so either value can change alone.
 */
val resetTimeout: Duration = 2.hours
