package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'push notification setup' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetPushNotificationSetupBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                                      private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregister first so repeated broadcasts cannot run completeFullLogin again.
        BroadcastManager.unregisterReceiver(context, this)
        // Leave the shared slot alone if another receiver has replaced this one.
        if (LoginHelper.pushNotificationSetupBroadcastReceiver == this) {
            LoginHelper.pushNotificationSetupBroadcastReceiver = null
        }
        // Setup is marked successful on any broadcast; no extra is read.
        data.loginState.pushNotificationSetupSuccessful = true
        // Skipped silently when getMyChartRefApi returns null; login still resumes.
        getMyChartRefApi()?.setNotificationsOnboardingViewed()
        LoginHelper.completeFullLogin(data, loginRequest)
    }

}
