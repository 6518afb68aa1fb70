/*
 * Activity for the onboarding step that asks the user to allow push notifications. onCreate reads
 * the progress-dot steps from the launching intent and shows a workflow step screen. Its Continue
 * button calls requestPermissionIfNeeded. On API 33 and above, that launches the system permission
 * request, whose callback lands in onPermissionResult. On older devices it calls
 * onPermissionResult directly. Either way, onPermissionResult marks the notifications step viewed,
 * broadcasts that setup is complete, returns result code 10000 and closes the activity. The same
 * thing happens whether or not the permission was granted.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import kotlin.collections.listOf

internal class PushNotificationSetUpView : CoreActivity() {
    /**
     * Stays null until onCreate reads the intent extra. When the extra is absent, the screen falls
     * back to a single-step list containing only this step.
     */
    private var progressDots: List<IOnboardingComponentAPI.OnboardingStep>? = null
    private val myChartRefApi = ComponentAPIProvider.get(
        ComponentAPIKey.MyChartRef,
        IMyChartRefComponentAPI::class.java
    )
    private val organization = ContextProvider.get().context?.organization
    /**
     * Registered as a field initializer, so it happens during construction. The activity result
     * API requires registration before the activity is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions -> onPermissionResult(permissions) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives null here, which the compose view then replaces with its one-step
        // default.
        progressDots = intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            java.io.Serializable::class.java
        ) as List<IOnboardingComponentAPI.OnboardingStep>?

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                content = {
                    PushNotificationSetUpComposeView()
                }
            )
        }
    }

    @Composable
    private fun PushNotificationSetUpComposeView() {
        val context = LocalContext.current

        // Back simply finishes the activity without a result. Only Continue reaches the permission
        // flow and the completion broadcast.
        workflowStepView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
                onboardingSteps = progressDots ?: listOf(IOnboardingComponentAPI.OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP),
                headerTitle = context.getString(R.string.wp_onboarding_notifications),
                headerImage = R.drawable.phone_with_bell,
                bodyCaption = context.getString(R.string.wp_onboarding_notifications_title),
                bodyContent = context.getString(R.string.wp_onboarding_notifications_content),
                positiveButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonAction = { requestPermissionIfNeeded(context) },
                backButtonAction = { finish() },
                showProgressIndicator = true
            )
        )
    }

    private fun requestPermissionIfNeeded(context: Context) {
        // The request is made only on API 33 and above, where notification permission must be
        // granted at runtime; below that the step completes directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(context)
        } else {
            onPermissionResult(emptyMap())
        }
    }

    /**
     * The permissions map is never read. A grant, a denial and the pre-33 empty map all complete
     * the step the same way.
     */
    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // Signals that the positive button can be enabled again, as part of completing the step.
        OnboardingBroadcastSender.sendEnablePositiveButton(this)

        myChartRefApi?.setNotificationsOnboardingViewed()
        BroadcastManager.sendLocalBroadcast(
            this,
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE")
        )
        // Hands the launching intent back unchanged along with result code 10000. The activity
        // then closes.
        setResult(10000, getIntent())
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun requestNotificationPermission(context: Context) {
        // Toggles a loading indicator just before the system dialog appears.
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
        PermissionUtil.requestPermission(
            this@PushNotificationSetUpView,
            PermissionGroup.NOTIFICATION,
            permissionLauncher
        )
    }
}
