/*
 * Carries a current step position and total step count together.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

data class ProgressDotDetails(
    val currentStep: Int,
    val totalSteps: Int,
)
