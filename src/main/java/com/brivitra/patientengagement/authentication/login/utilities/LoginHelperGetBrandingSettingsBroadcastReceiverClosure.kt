package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Handles the process of receiving a broadcast from app indicating 'branding settings loaded' has been complete
 * for the given login [data] and the original [loginRequest]. The [data] is sent along with
 * resuming login proper flow.
 */
internal class LoginHelperGetBrandingSettingsBroadcastReceiverClosure(private val data: AuthenticateResponse,
                                                 private val loginRequest: IAuthenticationComponentAPI.LoginRequest): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregistering first makes this receiver one-shot, so a repeated broadcast cannot resume
        // the login a second time.
        BroadcastManager.unregisterReceiver(context, this)
        // The shared reference is cleared only when it still points here, so a newer receiver
        // stored by a later login is left in place.
        if (LoginHelper.brandingSettingsBroadcastReceiver == this) {
            LoginHelper.brandingSettingsBroadcastReceiver = null
        }
        // There is no success extra to check; any arrival of this broadcast counts as loading done
        // before login resumes.
        data.loginState.isBrandingSettingsLoadedDone = true
        LoginHelper.completeFullLogin(data, loginRequest)
    }

}
