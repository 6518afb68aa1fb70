package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating '2FA' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetTwoFactorAuthenticationBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                                       private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregister first so this receiver handles a single broadcast only.
        BroadcastManager.unregisterReceiver(context, this)
        // Leave the shared reference untouched if it now points to a newer receiver.
        if (LoginHelper.twoFactorAuthenticationBroadcastReceiver == this) {
            LoginHelper.twoFactorAuthenticationBroadcastReceiver = null
        }

        // Both extras default to false when absent.
        val twoFactorComplete = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)
        val twoFactorUserCanceled = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false)

        if (twoFactorComplete) {
            data.loginState.twoFactorSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            // Completion wins over the cancel flag; without completion, cancel yields
            // USER_CANCELED and anything else TWO_FACTOR_FAILED.
            LoginHelper.handleError(if (twoFactorUserCanceled) LoginResultCode.USER_CANCELED else LoginResultCode.TWO_FACTOR_FAILED, loginRequest)
        }
    }

}
