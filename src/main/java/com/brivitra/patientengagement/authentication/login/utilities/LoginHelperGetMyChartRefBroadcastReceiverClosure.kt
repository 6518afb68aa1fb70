package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'background MyChartRef' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetMyChartRefBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                           private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregister before anything else so this receiver handles at most one broadcast.
        BroadcastManager.unregisterReceiver(context, this)
        // Clear the shared slot only if it is still ours; a later registration must not be
        // dropped.
        if (LoginHelper.mychartRefBroadcastReceiver == this) {
            LoginHelper.mychartRefBroadcastReceiver = null
        }
        // The deep link is read before the completion check, so it is stored (possibly as null) on
        // failure too.
        LoginHelper.deepLinkForLaunch = intent.getSerializableExtraCompat(
            "DeepLinkMainActivity_launchDeepLink",
            IDeepLink::class.java)
        // A missing extra reads as false and is treated as failure, which ends the login with a
        // generic error.
        if (intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false)) {
            data.loginState.isMyChartRefAsyncLoginDone = true
            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        }
    }

}
