package com.brivitra.patientengagement.onboarding.util

import android.content.Context

/**
 * Keeps track of where the user is in the pre-login onboarding steps: whether the current step
 * sent the user to a system permission prompt that has not been answered yet.
 */
object OnboardingFlowUtil {

    /** Whether a step asked for a system permission whose answer has not arrived yet. */
    var isPermissionRequestPending: Boolean = false
        private set

    /** A step is about to show a system permission prompt. */
    fun onPermissionRequested(context: Context) {
        isPermissionRequestPending = true
    }

    /** The user finished the current step, by answering its prompt or moving on. */
    fun onStepCompleted(context: Context) {
        isPermissionRequestPending = false
    }

    /** The user went through the current step's information without asking for the permission. */
    fun markOnboardingAccepted(context: Context) {
        onStepCompleted(context)
    }
}
