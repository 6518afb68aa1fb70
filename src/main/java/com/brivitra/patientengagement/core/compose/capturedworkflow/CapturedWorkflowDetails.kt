package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

/**
 * Details of the custom workflow.
 * @param activityTitle The title for the custom workflow activity.
 * @param headerImageContent Optional composable for the image to show at the top of the workflow.
 * @param bodyContent The main composable content for the workflow.
 * @param buttonContent Composable for the button(s) to show at the bottom of the
 * workflow.
 * @param progressDots Optional [ProgressDotDetails] that determines if/how progress dots will be
 * shown at top of workflow.
 */
data class CapturedWorkflowDetails(
    val activityTitle: String,
    val headerImageContent: (@Composable (hasError: Boolean) -> Unit)?,
    val bodyContent: @Composable () -> Unit,
    val buttonContent: @Composable () -> Unit,
    val progressDots: ProgressDotDetails?,
    val showCancelButton: Boolean = false,
    val onCancelButtonPressed: (() -> Unit)? = null,
    val showBackButton: Boolean = false,
    val onBackButtonPressed: (() -> Unit)? = null,
    val onSystemBackButtonPressed: (() -> Unit)? = null,
    val applyBodyPadding: Boolean = true,
    val applyButtonPadding: Boolean = true
) {}
