package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import java.time.ZonedDateTime
import java.util.ArrayList

/**
 * Interface a module exposes for onboarding screens, step intents and consent timestamps; each
 * member stands on its own, so callers pick only the ones their flow uses.
 */
interface IOnboardingComponentAPI : IComponentAPI {
    companion object {
        /**
         * Prefix for onboarding broadcast action names; the trailing dot means an action name can
         * be appended straight onto it.
         */
        const val BROADCAST_NAMESPACE = "com.brivitra.patientengagement.onboarding.broadcast."

        /**
         * Intent extra key, scoped by the interface name so it cannot clash with extras defined in
         * other components.
         */
        const val EXTRA_MID_LOGIN_PROGRESS_DOTS = "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"
    }

    /**
     * Step model for rendering onboarding UI.
     *
     * [headerTitle] Title rendered in the header.
     * [headerImageView] Optional custom header image composable.
     * [headerImage] Optional header image resource.
     * [clipHeaderToBottom] If true, clip header to bottom.
     * [bodyCaption] Optional caption content.
     * [bodyContent] Optional body text content.
     * [bodyContentView] Optional custom body content composable.
     * [bodyLinkAction] Optional inline link action for body.
     * [positiveButtonText] Positive button label.
     * [negativeButtonText] Optional negative button label.
     * [isPositiveButtonDisabled] True when positive button is disabled.
     * [positiveButtonAction] Action for positive button; this is always present.
     * [negativeButtonAction] Optional negative button action.
     * [backButtonAction] Optional back button action.
     * [cancelButtonAction] Optional cancel button action.
     * [systemBackButtonAction] Optional system back interception action.
     * [positiveButtonIcon] Optional icon for positive button.
     * [positiveButtonControlTypeOverride] Optional control type override for positive button.
     * [showProgressIndicator] True when the progress indicator should be shown.
     */
    data class OnboardingDetails(
        val currentStep: OnboardingStep,
        var onboardingSteps: List<OnboardingStep>,
        val headerTitle: String,
        val headerImageView: (@Composable (labelsHidden: Boolean) -> Unit)? = null,
        val headerImage: Int? = null,
        val clipHeaderToBottom: Boolean = false,
        val minimalHeader: Boolean = false,
        val bodyCaption: String? = null,
        val bodyContent: String? = null,
        val bodyContentView: (@Composable () -> Unit)? = null,
        val bodyLinkAction: (() -> Unit)? = null,
        val debugContent: (@Composable () -> Unit)? = null,
        val positiveButtonText: String,
        val negativeButtonText: String? = null,
        val isPositiveButtonDisabled: Boolean = false,
        val positiveButtonAction: () -> Unit,
        val negativeButtonAction: (() -> Unit)? = null,
        val backButtonAction: (() -> Unit)? = null,
        val cancelButtonAction: (() -> Unit)? = null,
        val systemBackButtonAction: (() -> Unit)? = null,
        val positiveButtonIcon: Int? = null,
        val isPositiveButtonIconAfterText: Boolean = false,
        val positiveButtonControlTypeOverride: ControlType? = null,
        val negativeButtonPriority: ButtonPriority = ButtonPriority.TERTIARY,
        val negativeButtonTone: ButtonTone = ButtonTone.NEUTRAL,
        val showProgressIndicator: Boolean
    ) {
        /**
         * True when the back button should be visible.
         */
        val showBackButton get() = this.backButtonAction != null

        /**
         * True when the cancel button should be visible.
         */
        val showCancelButton get() = this.cancelButtonAction != null

        /**
         * 0-based index of the current step within [onboardingSteps], or -1 if absent.
         */
        val currentStepNumber get() = this.onboardingSteps.indexOf(this.currentStep)

        /**
         * True when the steps include any mid-login onboarding step.
         */
        val isMidLoginOnboarding get() = this.onboardingSteps.intersect(setOf(
            OnboardingStep.TWO_FACTOR_ENROLLMENT,
            OnboardingStep.REQUIRED_PASSWORD_RESET,
            OnboardingStep.ORG_TERMS_CONDITIONS,
            OnboardingStep.SECONDARY_LOGIN_SETUP,
            OnboardingStep.HOME_PAGE_WELCOME,
            OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
        )).isNotEmpty()
    }

    /**
     * Steps that can appear in an onboarding flow.
     */
    /**
     * The onboarding steps shown before login.
     */
    enum class PreLoginOnboardingSteps {
        WELCOME,
        NOTIFICATIONS,
        LOCATION,
        ORG_SELECTION
    }

    enum class OnboardingStep {
        /**
         * Declaration order fixes each constant's ordinal, so reordering changes any value
         * persisted or compared by ordinal.
         */
        WELCOME,
        NOTIFICATIONS,
        LOCATION,
        APP_HIBERNATION,
        ORG_SELECTION,
        /**
         * This constant and the next five make up the set checked by isMidLoginOnboarding; a new
         * mid-login step must be added there too.
         */
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME,
        SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
        HEALTH_CONNECT,
        BLE_PERMISSIONS,
        BLE_SCANNING,
        BLE_DEVICE_CONNECTED,
        DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
        DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE
    }

    /**
     * This overload takes insets so the caller can pass null when none are available.
     */
    @Composable
    /**
     * Renders the onboarding step UI using [details].
     *
     * [details] Step model that drives the onboarding UI.
     * [windowInsets] Optional window insets to apply.
     */
    fun OnboardingStepView(details: OnboardingDetails, windowInsets: WindowInsetsCompat?)

    /**
     * Overload for callers that have no insets to pass.
     */
    @Composable
    /**
     * Renders the onboarding step UI using [details].
     *
     * [details] Step model that drives the onboarding UI.
     */
    fun OnboardingStepView(details: OnboardingDetails)

    /**
     * Retrieves an intent to launch the activity to create a PreloginOnboardingActivity.
     */
    fun getPreloginOnboardingActivityIntent(context: Context?): Intent

    /**
     * Retrieves an intent to launch the activity to create a PushNotificationSetupActivity.
     */
    fun getPushNotificationSetupActivityIntent(context: Context?): Intent

    /**
     * Retrieves an intent to launch the activity to create a TermsConditionsActivity
     *
     * [context] An optional Context to be used with the activity.
     */
    fun getOrgTermsConditionsActivityIntent(context: Context?): Intent

    /**
     * Retrieves an intent to launch the activity to create a SecondaryLoginSetupActivity.
     */
    fun getSecondaryLoginSetupActivityIntent(context: Context?): Intent



    /**
     * Given an array of onboarding steps, update the mid-login onboarding flow to visit these steps.
     */
    fun updateMidLoginOnboardingSteps(steps: ArrayList<OnboardingStep>)

    /**
     * Enables the positive button when on the onboarding view.
     *
     * [context] Required context.
     */
    fun enablePositiveButton(context: Context)

    /**
     * Disables the positive button when on the onboarding view.
     *
     * [context] Required context.
     */
    fun disablePositiveButton(context: Context)

    /**
     * Displays the onboarding loading indicator.
     *
     * [context] Required context.
     */
    fun showOnboardingLoadingIndicator(context: Context)

    /**
     * Hides the onboarding loading indicator.
     *
     * [context] Required context.
     */
    fun hideOnboardingLoadingIndicator(context: Context)

    /**
     * Returns an intent for reviewing updated documents when one is required, otherwise null.
     */
    suspend fun getDocumentUpdateIntentIfRequired(context: Context): Intent?

    /**
     * The date and time of the last update to the EULA
     */
    var lastEulaUpdateInstantOverride: ZonedDateTime?

    /**
     * The date and time of the last EULA consent
     */
    var lastEulaConsentInstant: ZonedDateTime?

    /**
     * The date and time of the last update to the Privacy Policy
     */
    var lastPrivacyPolicyUpdateInstantOverride: ZonedDateTime?

    /**
     * The date and time of the last Privacy Policy consent
     */
    var lastPrivacyPolicyConsentInstant: ZonedDateTime?

    /**
     * Retrieves an intent to launch the activity to create a DetailedPushNotifications component.
     * The [userContext] defines the user associated with the push settings being viewed and manipulated.
     */
    fun getDetailedPushNotificationsSetupActivity(context: Context, userContext: UserContext): Intent

    /**
     * Callbacks for loading organization terms; onSucceeded carries the terms text and onFailed
     * carries no detail.
     */
    interface IOnGetOrgTermsConditionsListener {
        /**
         * Receives the terms as one string, so nothing in this contract marks an empty result as
         * failed.
         */
        fun onSucceeded(terms: String)

        /**
         * Carries no reason for the failure, so callers can only offer a generic retry or error.
         */
        fun onFailed()
    }

    /**
     * Callbacks for accepting organization terms.
     */
    interface IOnAcceptOrgTermsConditionsListener {
        /**
         * Carries no payload; the acceptance itself is the only result.
         */
        fun onSucceeded()

        /**
         * Like the other listeners here, reports failure without a cause.
         */
        fun onFailed()
    }

    /**
     * Callbacks for turning on biometrics.
     */
    interface IOnEnableBiometricsListener {
        /**
         * Carries no payload; success is only a signal.
         */
        fun onSucceeded()

        /**
         * Reports failure without a cause.
         */
        fun onFailed()
    }

    /**
     * Callbacks for deactivating an account.
     */
    interface IOnDeactivateAccountListener {
        /**
         * Carries no payload; success is only a signal.
         */
        fun onSucceeded()

        /**
         * Reports failure without a cause.
         */
        fun onFailed()
    }

    /**
     * Required and optional variants take the same parameters; a null errorMessage shows no error
     * and a null onBackClick gives no back action.
     */
    @Composable
    fun TwoFactorEnrollmentRequiredView(
        onEnrollClick: () -> Unit,
        onSkipClick: () -> Unit,
        onLearnMoreClick: () -> Unit,
        errorMessage: String?,
        onBackClick: (() -> Unit)?
    )

    /**
     * Same parameters as the required variant, so a caller can switch between them without
     * changing arguments.
     */
    @Composable
    fun TwoFactorEnrollmentOptionalView(
        onEnrollClick: () -> Unit,
        onSkipClick: () -> Unit,
        onLearnMoreClick: () -> Unit,
        errorMessage: String?,
        onBackClick: (() -> Unit)?
    )
}
