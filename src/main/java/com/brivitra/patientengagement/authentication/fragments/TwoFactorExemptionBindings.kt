/*
 * Shows an optional exemption button on three two-factor fragments and handles its clicks. Each
 * setup function shows the button only when bypass exemption is allowed, and each click handler
 * launches on the shared main-thread scope, asks TwoFactorHelper to exempt the current user, and
 * reports a login state change to the fragment's listener on success. The scope's job hangs off
 * the process lifecycle rather than the fragment, so leaving the fragment does not cancel a
 * launched exemption.
 */
@file:JvmName("TwoFactorExemptionBindings")

package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

// Main-thread scope whose supervisor job is a child of the process lifecycle's job.
private val exemptionScope = CoroutineScope(
    Dispatchers.Main + SupervisorJob(
        ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job
    )
)

fun TwoFactorAuthenticationFragment.setupExemptionButton(context: Context) {
    // A null twoFactorInformation or a flag that is not true gives GONE, so the button takes no
    // layout space.
    exemptionButton.visibility = if (twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
    exemptionButton.setOnClickListener { view -> onExemptionClick(context, view) }
}

private fun TwoFactorAuthenticationFragment.onExemptionClick(context: Context, view: View) {
    showLoading()
    exemptionScope.launch {
        try {
            // Returning early here still runs the finally block, so loading is hidden even without
            // a user context.
            val userContext = userContext ?: return@launch
            val success = TwoFactorHelper.exemptUserFromSecondaryValidation(context, userContext, exemptionButton)
            // Only a true result notifies the listener, and a false result just ends with loading
            // hidden.
            if (success) callbackListener?.onLoginStateChanged(true, false)
        } finally {
            hideLoading()
        }
    }
}

fun TwoFactorDeliveryFragment.setupExemptionButton(context: Context) {
    exemptionButton.visibility = if (twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
    exemptionButton.setOnClickListener { view -> onExemptionClick(context, view) }
}

private fun TwoFactorDeliveryFragment.onExemptionClick(context: Context, view: View) {
    // The overlay is shown before launching, and the finally block removes it on success, failure,
    // early return or cancellation.
    showBlockingOverlay()
    exemptionScope.launch {
        try {
            val userContext = userContext ?: return@launch
            val success = TwoFactorHelper.exemptUserFromSecondaryValidation(context, userContext, exemptionButton)
            if (success) listener?.onLoginStateChanged(true, false)
        } finally {
            hideBlockingOverlay()
        }
    }
}

fun MissingContactInfoFragment.setupExemptionButton(context: Context) {
    exemptionButton.visibility = if (twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
    exemptionButton.setOnClickListener { view -> onExemptionClick(context, view) }
}

private fun MissingContactInfoFragment.onExemptionClick(context: Context, view: View) {
    // No loading overlay on this path.
    exemptionScope.launch {
        // With no overlay there is no try/finally, so a null userContext ends the click silently.
        val userContext = userContext ?: return@launch
        val success = TwoFactorHelper.exemptUserFromSecondaryValidation(context, userContext, exemptionButton)
        if (success) listener?.onLoginStateChanged(true, false)
    }
}
