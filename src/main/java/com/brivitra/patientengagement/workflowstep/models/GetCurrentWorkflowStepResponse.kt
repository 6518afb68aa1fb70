package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * Top-level response envelope. Its one step-details object is null when the key is absent.
 */
data class GetCurrentWorkflowStepResponse(@SerializedName("CurrentWorkflowStepDetails") val currentWorkflowStepDetails: CurrentWorkflowStepDetails? = null)
