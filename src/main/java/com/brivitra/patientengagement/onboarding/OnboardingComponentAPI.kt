/*
 * Implements the onboarding component contract by turning caller inputs into onboarding screens,
 * activity intents and UI broadcasts. One mutable list of mid-login steps is kept per instance and
 * is used as the progress list for the two-factor screens, for mid-login step views and as an
 * extra in three setup intents. For the list to appear there, updateMidLoginOnboardingSteps must
 * be called before those methods. The consent-instant properties hold no state of their own and
 * read and write the EULA and privacy-policy repositories. Positive-button and loading-indicator
 * changes are sent out through OnboardingBroadcastSender rather than applied directly.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import com.brivitra.patientengagement.onboarding.views.OnboardingLinkButtonView
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.PushNotificationSetUpView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import com.brivitra.patientengagement.onboarding.views.workflowStepView

import java.time.ZonedDateTime
import java.util.ArrayList

import kotlinx.coroutines.coroutineScope

class OnboardingComponentAPI : IOnboardingComponentAPI {
    /**
     * Holds the list passed to updateMidLoginOnboardingSteps itself, with no copy made, so later
     * changes the caller makes to that list show up here. It stays empty until that method is
     * first called.
     */
    private var _midLoginOnboardingSteps: ArrayList<IOnboardingComponentAPI.OnboardingStep> = arrayListOf()

    @Composable
    override fun OnboardingStepView(details: IOnboardingComponentAPI.OnboardingDetails) {
        // Forwards to the inset-aware overload with null insets, so both entry points render
        // through the same path.
        OnboardingStepView(details=details,null)
    }

    @Composable
    override fun OnboardingStepView(details: IOnboardingComponentAPI.OnboardingDetails, windowInsets: WindowInsetsCompat?) {
        // For mid-login onboarding, this overwrites the caller's onboardingSteps with the stored
        // list. The caller's details object is changed, and an empty list is used if no steps were
        // ever set.
        if (details.isMidLoginOnboarding) {
            details.onboardingSteps = _midLoginOnboardingSteps
        }
        OnboardingWorkflowStepView(details, windowInsets)
    }

    /**
     * Configures a button to use the organization's negative text color.
     */
    private fun configureButton(context: Context, button: CoreButton) {
        // With no theme for the current organization, the button is left exactly as it was,
        // keeping its default tone.
        ContextProvider.getThemeForCurrentOrganization()?.let { theme ->
            button.tone = ButtonTone.CUSTOM
            button.toneColorOverride = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)
        }
    }

    /**
     * Returns content only when both the label and the link are non-null. If either is missing,
     * null is returned, so the step view gets no debug content.
     */
    private fun getDebugContent(contextSubLabelText: String?, contextLink: (() -> Unit)?): (@Composable () -> Unit)? {
        return if (contextSubLabelText != null && contextLink != null) {
            @Composable {
                // remember keeps the same configure lambda across recompositions, so the link
                // button sees a stable callback instead of a new one on each pass.
                val configure = remember {
                    { ctx: Context, btn: CoreButton ->
                        configureButton(ctx, btn)
                    }
                }
                OnboardingLinkButtonView(contextSubLabelText, contextLink, configure)
            }
        } else {
            null
        }
    }

    /**
     * Optional variant of the two-factor step. Its negative button uses the generic skip text and
     * keeps the default priority set by OnboardingDetails.
     */
    @Composable
    override fun TwoFactorEnrollmentOptionalView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        contextLabelString: String?,
        contextLink: (() -> Unit)?,

        ) {
        val context = LocalContext.current
        workflowStepView(
            OnboardingDetails(
                currentStep = OnboardingStep.TWO_FACTOR_ENROLLMENT,
                onboardingSteps = _midLoginOnboardingSteps,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                debugContent = getDebugContent(contextLabelString, contextLink),
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                positiveButtonAction = positiveAction,
                negativeButtonAction = negativeAction,
                showProgressIndicator = true
            )
        )
    }

    /**
     * Required variant of the two-factor step. Apart from this, it differs from the optional one
     * only by using its own negative button text and marking that button SECONDARY.
     */
    @Composable
    override fun TwoFactorEnrollmentRequiredView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        contextLabelString: String?,
        contextLink: (() -> Unit)?
    ) {
        val context = LocalContext.current
        workflowStepView(
            OnboardingDetails(
                currentStep = OnboardingStep.TWO_FACTOR_ENROLLMENT,
                onboardingSteps = _midLoginOnboardingSteps,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                debugContent = getDebugContent(contextLabelString, contextLink),
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_two_factor_negative_button),
                negativeButtonPriority = ButtonPriority.SECONDARY,
                positiveButtonAction = positiveAction,
                negativeButtonAction = negativeAction,
                showProgressIndicator = true
            )
        )
    }

    /**
     * Sends the broadcast variant that has no state argument, while enablePositiveButton sends the
     * WithState variant. Which receiver state each produces is decided by
     * OnboardingBroadcastSender.
     */
    override fun disablePositiveButton(context: Context) {
        OnboardingBroadcastSender.sendEnablePositiveButton(context)
    }

    override fun enablePositiveButton(context: Context) {
        OnboardingBroadcastSender.sendEnablePositiveButtonWithState(context)
    }

    /**
     * Loading-indicator visibility follows the same pattern: hide sends the plain toggle
     * broadcast, and show sends the WithState variant.
     */
    override fun hideOnboardingLoadingIndicator(context: Context) {
        OnboardingBroadcastSender.sendToggleLoadingIndicator(context)
    }

    override fun showOnboardingLoadingIndicator(context: Context) {
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
    }

    /**
     * This property and the three after it store nothing here. Each getter and setter goes
     * straight to the repository singletons, so every instance of this class shares the same
     * values.
     */
    override var lastEulaConsentInstant: ZonedDateTime?
        get() = EulaRepository.lastEulaConsentInstant
        set(zonedDateTime) {
            EulaRepository.lastEulaConsentInstant = zonedDateTime
        }

    override var lastEulaUpdateInstantOverride: ZonedDateTime?
        get() = EulaRepository.lastEulaUpdateInstantOverride
        set(zonedDateTime) {
            EulaRepository.lastEulaUpdateInstantOverride = zonedDateTime
        }

    override var lastPrivacyPolicyConsentInstant: ZonedDateTime?
        get() = PrivacyPolicyRepository.lastPrivacyPolicyConsentInstant
        set(zonedDateTime) {
            PrivacyPolicyRepository.lastPrivacyPolicyConsentInstant = zonedDateTime
        }

    override var lastPrivacyPolicyUpdateInstantOverride: ZonedDateTime?
        get() = PrivacyPolicyRepository.lastPrivacyPolicyUpdateInstantOverride
        set(zonedDateTime) {
            PrivacyPolicyRepository.lastPrivacyPolicyUpdateInstantOverride = zonedDateTime
        }

    override suspend fun getDocumentUpdateIntentIfRequired(context: Context): Intent? {
        // coroutineScope runs the update check as a suspend block on a child scope. It returns
        // only after any coroutines the check starts have finished, and a failure in any of them
        // is thrown from this call.
        return coroutineScope(OnboardingUpdateCheck(context))
    }

    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.OnboardingStep>) {
        // Replaces the reference, not the contents. Intents that were already built keep the list
        // they were given.
        _midLoginOnboardingSteps = steps
    }

    override fun getPreloginOnboardingActivityIntent(context: Context?): Intent {
        return Intent(context, PreLoginOnboardingActivity::class.java)
    }

    override fun getPushNotificationSetupActivityIntent(context: Context?): Intent {
        // Puts the current mid-login steps into the intent under the same key used by the
        // secondary-login and terms intents, so every receiving screen can read the progress dots
        // under one name.
        return Intent(context, PushNotificationSetUpView::class.java)
            .apply {
                putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
            }
    }

    override fun getDetailedPushNotificationsSetupActivity(
        context: Context,
        userContext: UserContext
    ): Intent {
        // Unlike the other intent builders, this one needs a non-null context and a user context
        // and leaves building the intent to the activity's own factory.
        return DetailedPushNotificationsOnboardingActivity.createIntent(context, userContext)
    }

    override fun getSecondaryLoginSetupActivityIntent(context: Context?): Intent {
        return Intent(context, SecondaryLoginSetupView::class.java)
            .apply {
                putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
            }
    }

    override fun getOrgTermsConditionsActivityIntent(context: Context?): Intent {
        return Intent(context, OrgTermsConditionsView::class.java)
            .apply {
                putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", _midLoginOnboardingSteps)
            }
    }
}
