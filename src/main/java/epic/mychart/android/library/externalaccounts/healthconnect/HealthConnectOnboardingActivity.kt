/*
 * Shows a one-step Health Connect onboarding screen in Compose and finishes with a result that
 * depends on the user's choice. The positive path completes onboarding at once if Health Connect
 * is available. Otherwise it launches an install or update intent and completes only if the SDK is
 * available when that activity returns. Dismissing, whether by the negative button or system back,
 * cancels the activity. If the user is not already snoozed, dismissing also computes a date 30
 * days ahead and passes it to ThisDevice storage. The snooze check is read once, lazily, and is
 * shared by the dismiss label and the dismiss logic.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.general.CoreActivity
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils.HealthConnectSdkStatus
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.ThisDevice
import java.util.Calendar
import java.util.Date

/**
 * Activity that renders the [IOnboardingComponentAPI] HEALTH_CONNECT onboarding step.
 */
internal class HealthConnectOnboardingActivity : CoreActivity() {
    /**
     * Looked up once when the activity is constructed; if no onboarding component is registered it
     * is null, and the safe call at the end of GetOnboardingView then composes nothing.
     */
    private val onboardingApi = ComponentAPIProvider.get(
        ComponentAPIKey.Onboarding,
        IOnboardingComponentAPI::class.java
    )
    /**
     * Lazy, so it is evaluated on first read and then fixed for the activity's life; the dismiss
     * label and the snooze decision in finishOnboarding therefore always agree.
     */
    private val isSnoozed by lazy {
        isSnoozeDateInFuture()
    }

    @Composable
    fun GetOnboardingView() {
        val context = LocalContext.current
        // This status only picks the positive label; the click handler checks HealthConnectClient
        // again at click time, so the label and the action can differ if the status changed.
        val sdkStatus = HealthConnectUtils.getSdkStatus(context)

        // Available, uninstalled and update-required each get their own label; any other status
        // falls back to the shared health-link button text from TrackMyHealthUtils.
        val connectButtonText = when (sdkStatus) {
            HealthConnectSdkStatus.AVAILABLE ->
                context.getString(R.string.wp_health_connect_onboarding_positive_button_text)

            HealthConnectSdkStatus.UNINSTALLED ->
                context.getString(R.string.wp_install_health_connect_button)

            HealthConnectSdkStatus.UPDATE_REQUIRED ->
                context.getString(R.string.wp_update_health_connect_button)

            else -> TrackMyHealthUtils.getHealthLinkButtonText(context, true)
        }
        // An already snoozed user gets a plain dismiss label, because dismissing again starts no
        // new snooze.
        val dismissButtonText =
            if (isSnoozed) {
                context.getString(R.string.wp_generic_dismiss)
            } else {
                context.getString(R.string.wp_health_connect_onboarding_negative_button_text)
            }
        // A single-element step list means the component shows only this step; system back is
        // routed to dismiss, so back also cancels and may snooze.
        val state = OnboardingDetails(
            currentStep = OnboardingStep.HEALTH_CONNECT,
            onboardingSteps = listOf(OnboardingStep.HEALTH_CONNECT),
            headerTitle = context.getString(R.string.wp_health_connect_onboarding_title),
            headerImage = R.drawable.wp_health_connect_app,
            bodyCaption = context.getString(R.string.wp_health_connect_onboarding_caption),
            bodyContent = context.getString(R.string.wp_health_connect_onboarding_content),
            positiveButtonText = connectButtonText,
            negativeButtonText = dismissButtonText,
            positiveButtonAction = { connectHealthConnect() },
            negativeButtonAction = { dismiss() },
            systemBackButtonAction = { dismiss() },
            showProgressIndicator = false
        )

        onboardingApi?.OnboardingStepView(state)
    }

    /**
     * When the SDK is not available, the result arrives later through onActivityResult with
     * INSTALL_HEALTH_CONNECT_REQUEST_CODE.
     */
    private fun connectHealthConnect() {
        if (HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE) {
            finishOnboarding(true)
        } else {
            val intent = HealthConnectUtils.getHealthConnectInstallIntent()
            startActivityForResult(intent, INSTALL_HEALTH_CONNECT_REQUEST_CODE)
        }
    }

    private fun dismiss() {
        finishOnboarding(false)
    }

    /**
     * Every path ends in finish(); true stores the completion flag "1" and RESULT_OK, while false
     * sets RESULT_CANCELED and computes a snooze date only when not already snoozed.
     */
    private fun finishOnboarding(completed: Boolean) {
        if (completed) {
            ThisDevice.setValue(ONBOARDING_COMPLETED, "1", false)
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
            if (!isSnoozed) {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                // Calendar carries the day overflow into the next month or year, e.g. the 20th of
                // a 31-day month plus 30 days gives the 19th of the next month.
                calendar.add(Calendar.DAY_OF_MONTH, SNOOZE_DURATION_IN_DAYS)
                val snoozeDate =
                    DateUtil.formatDateOfType(this, calendar.time, DateUtil.DateFormatType.SERVER)
                // An empty formatted string is never written.
                if (snoozeDate.isNotEmpty()) {
                    ThisDevice.setValue(snoozeDate, SNOOZE_DATE_KEY, false)
                }
            }
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Hidden on every start so the Compose onboarding view is shown without the support action
        // bar.
        supportActionBar?.hide()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the install request with the SDK now available completes onboarding;
        // otherwise the activity stays open so the user can retry or dismiss.
        if (requestCode == INSTALL_HEALTH_CONNECT_REQUEST_CODE &&
            HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE
        ) {
            finishOnboarding(true)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val composeView = ComposeView(this)
        composeView.setContent {
            Box(modifier = Modifier) {
                GetOnboardingView()
            }
        }
        setContentView(composeView)
    }

    companion object {
        /*
        If the user dismisses this step, snooze showing Health Connect onboarding for 30 days from the current day.
         */
        private const val SNOOZE_DURATION_IN_DAYS = 30

        /**
         * Matched in onActivityResult to recognise the return from the install or update intent.
         */
        private const val INSTALL_HEALTH_CONNECT_REQUEST_CODE = 2000

        private const val SNOOZE_DATE_KEY = "epic.mychart.android.library.healthlinks#SNOOZE_DATE"

        private const val ONBOARDING_COMPLETED = "epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE"

        /**
         * True only when a stored string parses in the server date format and is strictly later
         * than now; a missing or unparseable value gives null and so false.
         */
        private fun isSnoozeDateInFuture(): Boolean {
            val stringSnoozeDate = ThisDevice.getStoredString(SNOOZE_DATE_KEY, false)
            val snoozeDate = DateUtil.parseDate(stringSnoozeDate, DateUtil.DateFormatType.SERVER)
            return snoozeDate != null && snoozeDate > Date()
        }
    }
}
