package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * Wraps the step payload: the current step, optional self-registration and wait-time data, and a
 * widget list that is empty when the key is absent from the payload.
 */
data class CurrentWorkflowStepDetails(
    @SerializedName(value = "CurrentStep") val currentStep: CurrentStep? = null,
    @SerializedName("SelfRegistration") val selfRegistration: SelfRegistration? = null,
    @SerializedName("WorkflowStepWidgets") val workflowStepWidgets: ArrayList<WorkflowStepWidget> = arrayListOf(),
    @SerializedName("WaitTimeData") val waitTimeData: WaitTimeData? = null
)
