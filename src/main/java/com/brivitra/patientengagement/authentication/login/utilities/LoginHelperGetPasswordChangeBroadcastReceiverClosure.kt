package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'password change' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetPasswordChangeBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                               private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregistering first keeps this receiver from firing more than once for the same login.
        BroadcastManager.unregisterReceiver(context, this)
        // Only clear the shared reference when it is this instance, leaving any newer receiver
        // registered.
        if (LoginHelper.passwordChangeBroadcastReceiver == this) {
            LoginHelper.passwordChangeBroadcastReceiver = null
        }
        // An absent extra defaults to false, so a broadcast without it fails the login as a failed
        // password change.
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false)) {
            data.loginState.passwordExpiredSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.PASSWORD_EXPIRED_FAILED, loginRequest)
        }
    }

}
