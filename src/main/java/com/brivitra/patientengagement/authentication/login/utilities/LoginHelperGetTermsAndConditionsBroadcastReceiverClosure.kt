package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'terms and conditions' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetTermsAndConditionsBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                                   private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregister first so a second broadcast cannot resume the login again.
        BroadcastManager.unregisterReceiver(context, this)
        // Clear the shared slot only if this instance is still the one stored there.
        if (LoginHelper.termsAndConditionsBroadcastReceiver == this) {
            LoginHelper.termsAndConditionsBroadcastReceiver = null
        }
        // A missing extra reads as false, which is reported as the user canceling.
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false)) {
            data.loginState.termsAndConditionsSuccessful = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.USER_CANCELED, loginRequest)
        }
    }

}
