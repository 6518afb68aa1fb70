/*
 * An onboarding screen that offers one way to set up secondary sign-in, either a passkey,
 * biometrics or a passcode, and lets the user skip it. The option is picked at composition from
 * what the authentication component reports. Every path ends in finishSecondaryLogin. Only success
 * or completion sends the local broadcast, sets the result and finishes; other outcomes leave the
 * screen open to retry or skip. onCreate reads the progress dots from the launching intent before
 * setting content. Passkey creation runs as a coroutine object on lifecycleScope, and
 * loading-indicator broadcasts bracket each dialog and long call.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Activity hosting one onboarding step; all option screens and dialogs route their outcome back
 * through finishSecondaryLogin on this instance.
 */
class SecondaryLoginSetupView : CoreActivity() {
    /**
     * Stays null until onCreate reads the intent extra, and remains null if the extra is absent;
     * each step view then falls back to a one-element list holding SECONDARY_LOGIN_SETUP.
     */
    private var progressDots: List<IOnboardingComponentAPI.OnboardingStep>? = null
    /**
     * Resolved once when the activity object is built; when null, the biometrics and passcode
     * paths call finishSecondaryLogin without success or completion, so the screen stays open.
     */
    private val myChartRefApi: IMyChartRefComponentAPI? =
        ComponentAPIProvider.get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires; only RESULT_OK ends the step, and any other result leaves the user on
     * this screen.
     */
    private val setPasscodeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // Passcode success reports the step done with passkeyCreated false and finishes
                // the activity.
                finishSecondaryLogin(success = true)
            }
        }
    /**
     * Read at construction; may be null when no session context or organization is present.
     */
    private val organization: IPEOrganization? = ContextProvider.get().getContext()?.getOrganization()


    /**
     * Composes the secondary login step view
     */
    @Composable
    internal fun SecondaryLoginSetupComposeView() {
        // The composable reads the activity's fields directly; progressDots must already be set by
        // onCreate for the dots to appear.
        val context = LocalContext.current
        val authApi = ComponentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        // Falls back to an empty string when no organization is available; the value fills the
        // biometrics and passcode body text and names the passkey in its confirmation.
        val organizationName = if (organization != null) organization.myChartBrandName else ""

        // Options are tried in a fixed order: passkey, then biometrics, then passcode. A null
        // authApi skips both checks, so with no authentication component the passcode screen is
        // shown.
        if (authApi != null && authApi.isPasskeyLoginAvailable) {
            // Passkey screen; its positive button starts the coroutine in createPasskey, and
            // skipping counts as completion.
            workflowStepView(
                IOnboardingComponentAPI.OnboardingDetails(
                    IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP, progressDots
                        ?: listOf<IOnboardingComponentAPI.OnboardingStep>(
                            IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP
                        ),
                    context.getString(R.string.wp_onboarding_secondary_passkey),
                    headerImage = R.drawable.passkey_hero,
                    bodyCaption = context.getString(R.string.wp_onboarding_secondary_passkey_title),
                    bodyContent = context.getString(R.string.wp_onboarding_secondary_passkey_content),
                    positiveButtonText = context.getString(R.string.wp_onboarding_secondary_passkey_positive_button),
                    negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                    positiveButtonAction = { createPasskey(context, organizationName!!) },
                    negativeButtonAction = { completeSetup() },
                    showProgressIndicator = true
                )
            )
        } else if (authApi != null && authApi.isBiometricAvailable(context)) {
            // Biometrics screen; the positive button first asks for confirmation in a dialog
            // before enrolling.
            workflowStepView(
                IOnboardingComponentAPI.OnboardingDetails(
                    IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP, progressDots
                        ?: listOf<IOnboardingComponentAPI.OnboardingStep>(
                            IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP
                        ),
                    context.getString(R.string.wp_onboarding_secondary_biometrics),
                    headerImage = R.drawable.fingerprint_on_b,
                    bodyCaption = context.getString(R.string.wp_onboarding_secondary_biometrics_title),
                    bodyContent = context.getString(
                        R.string.wp_onboarding_secondary_biometrics_content,
                        organizationName
                    ),
                    positiveButtonText = context.getString(R.string.wp_onboarding_secondary_biometrics_positive_button),
                    negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                    positiveButtonAction = { showBiometricOnboardingDialog(context) },
                    negativeButtonAction = { completeSetup() },
                    showProgressIndicator = true
                )
            )
        } else {
            // Fallback passcode screen; the positive button opens the passcode activity through
            // setPasscodeLauncher.
            workflowStepView(
                IOnboardingComponentAPI.OnboardingDetails(
                    IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP, progressDots
                        ?: listOf<IOnboardingComponentAPI.OnboardingStep>(
                            IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP
                        ),
                    context.getString(R.string.wp_onboarding_secondary_passcode),
                    headerImage = R.drawable.phone_with_lock,
                    bodyCaption = context.getString(R.string.wp_onboarding_secondary_passcode_title),
                    bodyContent = context.getString(
                        R.string.wp_onboarding_secondary_passcode_content,
                        organizationName
                    ),
                    positiveButtonText = context.getString(R.string.wp_onboarding_secondary_passcode_positive_button),
                    negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                    positiveButtonAction = { launchSetPasscode(context) },
                    negativeButtonAction = { completeSetup() },
                    showProgressIndicator = true
                )
            )
        }
    }

    /**
     * Completes the secondary login setup workflow
     */
    internal fun completeSetup() {
        // finishSecondaryLogin already handles posting the secondary login completion broadcast
        // and finishing the activity
        finishSecondaryLogin(success = false, completed = true)
    }

    /**
     * Creates a passkey
     * @param context The current context
     * @param organizationName The organization's brand name
     */
    private fun createPasskey(context: Context, organizationName: String) {
        // A passkey can only be created for a signed-in user; with no user context,
        // finishSecondaryLogin gets neither success nor completion, so nothing is broadcast and
        // the screen stays.
        val currentUserContext = applicationApi?.currentUserContext
        if (currentUserContext == null) {
            finishSecondaryLogin(success = false)
            return
        }
        // Runs on lifecycleScope, so the task is cancelled if the activity is destroyed while it
        // waits.
        lifecycleScope.launch(
            block = PasskeyCreationTask(context, this@SecondaryLoginSetupView, currentUserContext, organizationName)
        )
    }

    /**
     * Asks the user whether to set up biometrics
     * @param context the context of the local activity
     */
    private fun showBiometricOnboardingDialog(context: Context) {
        // Shows the loading indicator before the dialog; every exit from the dialog turns it off
        // again, through finishSecondaryLogin with a context or through the cancel listener.
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
        val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
            this,
            ContextProvider.getThemeForCurrentOrganization(),
            context.getString(R.string.wp_biometric_onboarding_add_title),
            getString(R.string.wp_biometric_onboarding_add_message),
            true
        )
        // Confirming starts enrollment; the indicator stays on until setupBiometrics ends in
        // finishSecondaryLogin with this context.
        fragment.addPositiveButton(getString(R.string.wp_biometric_onboarding_new_title)) { _: DialogInterface?, _: Int -> setupBiometrics(context) }
        // Declining counts as completion, so the step is broadcast as finished with passkeyCreated
        // false and the activity closes.
        fragment.addNegativeButton(getString(R.string.wp_biometric_onboarding_cancel_title)) { _: DialogInterface?, _: Int -> finishSecondaryLogin(success = false, completed = true, context = context) }
        fragment.addCancelListener { _: DialogInterface? -> OnboardingBroadcastSender.sendToggleLoadingIndicator(context) }
        fragment.show(supportFragmentManager, null)
    }

    /**
     * Orchestrates setting up biometrics
     * @param context The current context
     */

    private fun setupBiometrics(context: Context) {
        // Local copy so the null check smart-casts for the call below.
        val biometricsApi = myChartRefApi
        if (biometricsApi == null) {
            // Only turns off the loading indicator; with success and completion both false the
            // step is not finished.
            finishSecondaryLogin(success = false, context = context)
            return
        }
        // Enrollment reports back through this listener; each callback ends in
        // finishSecondaryLogin with the context so the indicator is turned off once.
        biometricsApi.setBiometrics(object : IOnboardingComponentAPI.IOnEnableBiometricsListener {
            override fun onSucceeded() {
                finishSecondaryLogin(success = true, context = context)
            }

            override fun onFailed() {
                // The error dialog is themed for the current organization, or unthemed when no
                // session context exists.
                val context1 = ContextProvider.get().getContext()
                val theme =
                    if (context1 == null) null else context1.getOrganization()?.getTheme()
                val alertFragment = AlertUtil.makeAlertFragment(
                    context,
                    theme,
                    null,
                    context.getString(R.string.wp_onboarding_secondary_biometrics_error), true
                )
                // OK and cancel both report failure without completion, which only hides the
                // loading indicator and keeps the user on the biometrics screen.
                alertFragment.addOKButton(context) { _: DialogInterface?, _: Int ->
                    finishSecondaryLogin(
                        success = false,
                        context = context
                    )
                }
                alertFragment.addCancelListener { dialog: DialogInterface? ->
                    finishSecondaryLogin(
                        success = false,
                        context = context
                    )
                }
                // The tag names this fragment in supportFragmentManager.
                alertFragment.show(supportFragmentManager, "BIO_ERROR_MSG")
            }
        })
    }

    /**
     * Launches the setup passcode activity
     * @param context the context of the local activity
     */
    private fun launchSetPasscode(context: Context) {
        val refApi = myChartRefApi
        if (refApi == null) {
            // With no context and no success or completion, this call does nothing, so the screen
            // stays as it was.
            finishSecondaryLogin(success = false, context = null)
            return
        }
        val intent = refApi.getSetPasscodeIntent(context)
        // The result comes back to the callback in setPasscodeLauncher.
        setPasscodeLauncher.launch(intent)
    }

    /**
     * Finishes the secondary login workflow
     * @param success whether the secondary login was successfully set up
     * @param completed whether the workflow is completed
     * @param context the context of the local activity
     * @param passkeyCreated whether a passkey was created
     */
    internal fun finishSecondaryLogin(success: Boolean, completed: Boolean = false, context: Context? = null, passkeyCreated: Boolean = false) {
        // The indicator is toggled whenever a context is passed, even for failures, so callers
        // that showed it pass their context and others pass null.
        if (context != null) {
            OnboardingBroadcastSender.sendToggleLoadingIndicator(context)
        }

        // Failure without completion returns here with no effect. Example: skip gives success
        // false, completed true, so the broadcast is sent with passkeyCreated false and the
        // activity finishes.
        if (success || completed) {
            val broadcastIntent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE")
            // The workflow-complete flag is always true; passkeyCreated tells the listener which
            // outcome occurred.
            broadcastIntent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", true)
            broadcastIntent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED", passkeyCreated)
            BroadcastManager.sendLocalBroadcast(this, broadcastIntent)
            // Returns result code 10000 together with the launching intent to the caller before
            // finishing.
            this.setResult(10000, getIntent())
            finish()
        }
    }

    /**
     * Reads the progress dots before setContent so the first composition already sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        // The extra is fetched as Serializable and cast to a step list; a missing extra yields
        // null.
        progressDots = intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            java.io.Serializable::class.java
        ) as List<IOnboardingComponentAPI.OnboardingStep>?

        setContent {
            // The surface fills the window and composes this activity's step view through
            // PasskeyCreationContent.
            Surface(
                modifier = Modifier.fillMaxSize(),
                content = PasskeyCreationContent(this@SecondaryLoginSetupView)
            )
        }
    }

    /**
     * Wraps the screen content as a composable function object so it can be passed as the
     * surface's content.
     */
    private class PasskeyCreationContent(
        private val view: SecondaryLoginSetupView
    ) : @Composable () -> Unit {

        /**
         * Called by the surface whenever it composes, delegating to the activity's composable.
         */
        @Composable
        override fun invoke() {
            view.SecondaryLoginSetupComposeView()
        }
    }

    /**
     * Coroutine body given to lifecycleScope.launch; it holds the activity so it can show dialogs
     * and finish the step, and passkeyName is the organization brand name shown on success.
     */
    private class PasskeyCreationTask(
        private val context: Context, private val view: SecondaryLoginSetupView,
        private val userContext: UserContext, private val passkeyName: String
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            // The indicator brackets only the suspending creation call; it is turned off before
            // any dialog appears, so the dialog callbacks pass no context.
            OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
            val result: IAuthenticationComponentAPI.PasskeyCreationResult? =
                (authenticationApi as? AuthenticationComponentAPI)?.createPasskey(view, userContext)
            OnboardingBroadcastSender.sendToggleLoadingIndicator(context)

            // Theme comes from the current organization, or null when there is no session context.
            val theme: IPETheme? = ContextProvider.get().context?.organization?.theme
            if (result == IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS) {
                val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
                    context, theme, context.getString(R.string.wp_onboarding_secondary_passkey_confirmation_title),
                    context.getString(R.string.wp_onboarding_secondary_passkey_confirmation_content, passkeyName), true
                )
                // OK and cancel both finish the step with success and passkeyCreated true.
                fragment.addOKButton(context) { _, _ -> view.finishSecondaryLogin(true, passkeyCreated = true) }
                fragment.addCancelListener { view.finishSecondaryLogin(true, passkeyCreated = true) }
                fragment.show(view.supportFragmentManager, "PASSKEY_SUCCESS_MSG")
            } else {
                // An expired session cannot create a passkey now, so the step is left; any other
                // failure keeps it on screen to retry or skip.
                val isAuthExpired = result == IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION
                // The message shown depends on whether the session expired or creation failed for
                // another reason.
                val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
                    context, theme, null,
                    context.getString(if (isAuthExpired) R.string.wp_onboarding_secondary_passkey_error_timeout else R.string.wp_onboarding_secondary_passkey_error), true
                )
                // When the session expired, completeSetup reports the step finished with
                // passkeyCreated false and the activity closes.
                fragment.addOKButton(context) { _, _ -> if (isAuthExpired) view.completeSetup() }
                fragment.addCancelListener { if (isAuthExpired) view.completeSetup() }
                fragment.show(view.supportFragmentManager, "PASSKEY_ERROR_MSG")
            }
        }
    }
}
