/*
 * Starts a stored login workflow whenever a broadcast arrives, ignoring the intent's contents and
 * taking the data from LoginFragment's shared pendingLoginWorkflowData.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Used to trigger a login workflow
 */
class LoginFragmentLoginWorkflowBroadcastReceiverClosure(private val fragment: LoginFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // With no pending data, the broadcast does nothing.
        val loginWorkflowData = LoginFragment.pendingLoginWorkflowData ?: return
        // The data is cleared before launching, so a repeated broadcast finds null and cannot
        // rerun the same workflow.
        LoginFragment.pendingLoginWorkflowData = null
        fragment.lifecycleScope.launch {
            fragment.executeLoginWorkflow(loginWorkflowData = loginWorkflowData)
        }
    }
}
