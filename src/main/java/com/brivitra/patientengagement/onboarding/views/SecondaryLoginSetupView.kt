/*
 * Activity screen that shows the secondary-login setup template and handles the result of creating
 * a passkey. onCreate sets Compose content through a function object that calls the screen's
 * composable, which picks what to render from the customization's template. The passkey task turns
 * the loading indicator on, awaits the creation result, turns the indicator off, and then shows
 * one of three alert dialogs.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import kotlinx.coroutines.CoroutineScope

/**
 * Screen for setting up a secondary login method such as a passkey.
 */
internal class SecondaryLoginSetupView : SecondaryLoginSelectionView() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CorePpmTheme(content = PasskeyCreationContent(this@SecondaryLoginSetupView))
        }
    }

    /**
     * Composable function object that only forwards to SecondaryLoginSetupViewContent on the
     * wrapped screen.
     */
    private class PasskeyCreationContent(
        private val view: SecondaryLoginSetupView
    ) : @Composable () -> Unit {

        @Composable
        override fun invoke() {
            view.SecondaryLoginSetupViewContent()
        }
    }

    /**
     * Suspend function object run with a coroutine scope. The context, screen, user context and
     * the passkey name shown on success are fixed at construction.
     */
    private class PasskeyCreationTask(
        private val context: Context, private val view: SecondaryLoginSetupView,
        private val userContext: UserContext, private val passkeyName: String
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            // The indicator is switched on before creation and off right after it, whatever the
            // result, so it is cleared before any dialog appears.
            OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
            // A null authenticationApi leaves result null, which falls through to the generic
            // error branch.
            val result: IAuthenticationComponentAPI.PasskeyCreationResult? =
                authenticationApi?.createPasskey(view, userContext)

            OnboardingBroadcastSender.sendToggleLoadingIndicator(context)

            // On success, the confirmation text embeds passkeyName, and both OK and cancel call
            // finishSecondaryLogin with true and shouldFinish set.
            if (result == IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS) {
                // The theme is null if any link in the chain is missing, and makeAlertFragment
                // receives it as is.
                val theme: IPETheme? = ContextProvider.get().context?.organization?.theme
                val formattedMessage =
                    context.getString(R.string.wp_onboarding_secondary_passkey_confirmation_content, passkeyName)
                val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
                    context, theme, context.getString(R.string.wp_onboarding_secondary_passkey_confirmation_title),
                    formattedMessage, true
                )

                fragment.addOKButton(context) { _, _ ->
                    view.finishSecondaryLogin(true, context = context, shouldFinish = true)
                }
                fragment.addCancelListener {
                    view.finishSecondaryLogin(true, context = context, shouldFinish = true)
                }

                fragment.show(view.supportFragmentManager, "PASSKEY_SUCCESS_MSG")
            } else if (result == IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION) {
                val theme: IPETheme? = ContextProvider.get().context?.organization?.theme
                val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
                    context, theme, null,
                    context.getString(R.string.wp_onboarding_secondary_passkey_error_timeout), true
                )

                fragment.addOKButton(context) { _, _ -> view.dismissSetup() }
                fragment.addCancelListener { view.dismissSetup() }

                fragment.show(view.supportFragmentManager, "PASSKEY_ERROR_MSG")
            } else {
                val theme: IPETheme? = ContextProvider.get().context?.organization?.theme
                val fragment: AlertUtil.AlertDialogFragment = AlertUtil.makeAlertFragment(
                    context, theme, null,
                    context.getString(R.string.wp_onboarding_secondary_passkey_error), true
                )

                // No handlers are passed here, so unlike the other branches this one calls neither
                // finishSecondaryLogin nor dismissSetup. Both error branches share the same
                // fragment tag.
                fragment.addOKButton(context, null)
                fragment.addCancelListener(null)
                fragment.show(view.supportFragmentManager, "PASSKEY_ERROR_MSG")
            }
        }
    }

    @Composable
    private fun SecondaryLoginSetupViewContent() {
        // The template comes from the customization tied to viewModel. An empty template renders
        // nothing, and unknown types fall back to UnsupportedOnboardingViewTemplate.
        val customization = OnboardingUtil.getCustomizationBasedOnComposition<SecondaryLoginCustomizationAPI>(viewModel)
        val template = customization.secondaryLoginSetupTemplate

        when (template) {
            is OnboardingViewTemplate.EmptyTemplate -> {}

            is OnboardingViewTemplate.OnboardingLoginSetupTemplate -> {
                SecondaryLoginSetupTemplateView(
                    template = template,
                    onPrimaryButtonClicked = { showPasskeyPrompt() },
                    onContactClicked = this::showContactPrompt,
                    onDismissedClicked = this::showDismissalMessage
                )
            }

            else -> {
                UnsupportedOnboardingViewTemplate(template = template)
            }
        }
    }

}
