/*
 * Handles the outcome of a biometric prompt for one organization's login card. A success that
 * carries a crypto object uses its cipher to fetch the stored device token and starts a device
 * token login. A success without one is treated as changed biometrics. Changed biometrics, too
 * many attempts and permanent lockout all go through onBiometricsError, while an unknown failure
 * only shows a generic alert.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Context
import com.brivitra.patientengagement.core.session.IPETheme

import androidx.annotation.StringRes
import androidx.biometric.BiometricPrompt

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.utilities.AlertUtil

/**
 * Biometric callback which handles biometric login success or errors.
 */
class OrganizationCardFragmentOnBiometricsSelectedClosure(
    private val org: OrganizationLogin,
    private val cardFragment: OrganizationCardFragment
) : BiometricUtils.IOnBiometricLogin {
    override fun onFailure() {
        // Nothing is shown if the fragment is no longer attached to a context.
        cardFragment.context?.let { context ->
            val errorAlert = AlertUtil.makeAlertFragment(
                context,
                null as IPETheme?,
                null,
                cardFragment.resources.getString(R.string.wp_login_biometric_unknown_error),
                true
            )
            errorAlert.addOKButton(context, null)
            // Shown with the child fragment manager, so the alert belongs to this card fragment.
            errorAlert.show(cardFragment.childFragmentManager, null)
        }
    }

    override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
        // Return early if no auth component
        val authComponent: IAuthenticationComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance()
            ?: return

        val crypto = result.cryptoObject
        // Without a crypto object there is no cipher to read the stored token with, so this path
        // falls back to the biometrics-changed error.
        if (crypto == null) {
            onBiometricsChanged()
        } else {
            val orgId = org.orgId
            // The username and the biometric token are both looked up by the same orgId.
            LoginHelper.performDeviceTokenLogin(
                org,
                authComponent.getDeviceTokenLoginUsername(orgId),
                authComponent.getDeviceBiometricLoginToken(orgId, crypto.cipher),
                true
            )
        }
    }

    override fun onBiometricsChanged() {
        onBiometricsError(R.string.wp_login_new_alert_biometric_changed_error)
    }

    override fun onMaxAttempts() {
        onBiometricsError(R.string.wp_login_alert_biometric_max_attempts_error)
    }

    override fun onPermanentLockout() {
        onBiometricsError(R.string.wp_login_alert_biometric_permanent_lockout)
    }

    /**
     * Shared by the three error callbacks: it removes the organization's biometric login, shows
     * the given message and resets the login mode.
     */
    fun onBiometricsError(@StringRes messageResourceId: Int) {
        cardFragment.context?.let { context ->
            // Nothing is shown when the reference component is unavailable
            val refComponentApi: IMyChartRefComponentAPI = refApi ?: return@let
            // Runs before the alert, so the stored biometric login is already gone whatever the
            // user does with the dialog.
            refComponentApi.removeBiometricLogin(context, org.orgId)

            val errorAlert = AlertUtil.makeAlertFragment(
                context,
                null as IPETheme?,
                null,
                cardFragment.resources.getString(messageResourceId),
                true
            )
            errorAlert.addOKButton(context, null)
            errorAlert.show(cardFragment.childFragmentManager, null)

            cardFragment.viewModel.resetLoginMode(context)
        }
    }
}
