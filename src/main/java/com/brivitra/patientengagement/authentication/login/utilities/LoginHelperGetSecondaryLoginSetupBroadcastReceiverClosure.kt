/*
 * Resumes a paused login once the secondary login setup workflow answers by broadcast. The
 * receiver acts on its first broadcast: it unregisters itself and clears the matching LoginHelper
 * field, then reads the outcome extras. On success it records the step on the shared login state
 * and hands back to completeFullLogin; otherwise it ends the attempt through handleError.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'secondary login setup' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetSecondaryLoginSetupBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                                    private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Cleared only when the field still holds this instance, so a different receiver stored
        // there is left in place.
        if (LoginHelper.secondaryLoginSetupBroadcastReceiver == this) {
            LoginHelper.secondaryLoginSetupBroadcastReceiver = null
        }
        // A missing extra reads as false, so any broadcast without it is treated as failure and
        // reported as SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false)) {
            data.loginState.secondaryLoginSetupSuccessful = true
            if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED", false)) {
                // When centralLoginRequestInfo is null the safe call skips this, and no passkey
                // use is recorded.
                loginRequest.centralLoginRequestInfo?.passkeyState = MyChartCentralLoginInfo.PasskeyState.USED
            }
            getMyChartRefApi()?.setSecondaryLoginViewed()
            // The flag is set before this call, so completeFullLogin receives data with this step
            // already marked done.
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginRequest)
        }
    }

}
