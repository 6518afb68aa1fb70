/*
 * Supports the two-step verification flow in two ways. createFragment picks which screen to show
 * from the user's delivery methods and SMS consent state. It also rewrites the workflow so it
 * matches whether a delivery-method selection step will appear. exemptUserFromSecondaryValidation
 * turns a callback-based web service call into a suspend call that returns true or false. It shows
 * a toast on failure and shows a loading state on the optional button while the request runs.
 */
package com.brivitra.patientengagement.authentication.utilities

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.AuthWebServiceFactory
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.MissingContactInfoFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorAuthenticationFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliveryFragment
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object TwoFactorHelper {

    /**
     * Creates the fragment to show for the provided 2FA information.
     * @return the fragment for the current two-factor step.
     */
    @JvmStatic
    fun createFragment(
        userContext: UserContext?,
        twoFactorWorkflow: TwoFactorWorkflow,
        twoFactorData: TwoFactorInformation?
    ): Fragment {
        return when {
            // A null twoFactorData, or one with a null or empty list of delivery methods, leads to
            // the missing-contact-info screen.
            twoFactorData == null || twoFactorData.userDeliveryMethods.isNullOrEmpty() -> {
                MissingContactInfoFragment.newInstance(userContext, twoFactorWorkflow, twoFactorData)
            }
            else -> {
                // Consent is needed only when consentStrings is non-null and shouldShowConsent()
                // returns true.
                val shouldCollectSmsConsent = twoFactorData.consentStrings?.shouldShowConsent() ?: false
                val shouldPromptSmsConsent = twoFactorData.userDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS) && shouldCollectSmsConsent
                // For example, methods [SMS] with consent needed lead to the delivery screen,
                // [SMS] without consent goes straight to verification, and [SMS, EMAIL] always
                // gets the delivery screen.
                if (twoFactorData.userDeliveryMethods.size > 1 || shouldPromptSmsConsent) {
                    // The user will pick a method on this screen, so
                    // LOGIN_WITHOUT_DELIVERY_SELECTION is turned back into LOGIN. Any other
                    // workflow passes through unchanged.
                    TwoFactorDeliveryFragment.newInstance(
                        userContext,
                        if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION) TwoFactorWorkflow.LOGIN
                        else twoFactorWorkflow,
                        twoFactorData)
                } else {
                    // Only one method remains here, and firstOrNull passes it on. LOGIN becomes
                    // LOGIN_WITHOUT_DELIVERY_SELECTION because the selection step is skipped.
                    TwoFactorAuthenticationFragment.newInstance(
                        userContext,
                        twoFactorData.userDeliveryMethods.firstOrNull(),
                        if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN) TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION
                        else twoFactorWorkflow,
                        twoFactorData
                    )
                }
            }
        }
    }

    /**
     * Requests the server to exempt the current user from the Two-Step Verification process. Toasts the localized error text if it fails to exempt.
     * @param button the button used for the action that can have a spinner during operation. This can also be null.
     * @return true if the user is now exempt from the validation; false, otherwise.
     */
    suspend fun exemptUserFromSecondaryValidation(
        context: Context?,
        userContext: UserContext?,
        button: TwoFactorExemptionButton? = null
    ): Boolean {
        // Runs on the main dispatcher so that the button's loading state and the Toast are touched
        // on the main thread while the network work is moved to IO.
        return withContext(Dispatchers.Main) {
            try {
                button?.startLoading("Loading, please wait")
                val success = withContext(Dispatchers.IO) {
                    // suspendCoroutine pauses here until one of the two listeners resumes it. Each
                    // listener resumes at most once per run.
                    suspendCoroutine { continuation ->
                        AuthWebServiceFactory.getInstance().exemptUserFromSecondaryValidation(userContext)
                            .setCompleteListener(object :
                                OnWebServiceCompleteListener<ExemptUserFromSecondaryValidationResponse> {
                                override fun onWebServiceComplete(response: ExemptUserFromSecondaryValidationResponse) {
                                    // The value of the response's success flag becomes the result,
                                    // so a completed call can still return false.
                                    continuation.resume(response.success)
                                }
                            }).setErrorListener(object :
                                    OnWebServiceErrorListener {
                                    override fun onWebServiceError(e: WebServiceFailedException) {
                                        // A web service error is returned as false rather than
                                        // thrown, so the caller sees it the same way as an
                                        // unsuccessful response, including the toast.
                                        continuation.resume(false)
                                    }
                                }).run()
                    }
                }
                // The error toast appears for both a false success flag and a failed request.
                if (!success) {
                    Toast.makeText(
                        context,
                        R.string.wp_two_factor_exemption_error_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                success
            } finally {
                // Runs in finally so the spinner stops even if the coroutine is cancelled or an
                // exception is thrown.
                button?.stopLoading()
            }
        }
    }
}
