/*
 * Provides the shared header and body lambdas for the detailed push notification disable workflow.
 * The header passes two drawable lists to a transitioning image view and forwards the caller's
 * showTitle flag. The body loads the disable title and description from string resources.
 */
package epic.mychart.android.library.accountsettings.accountsettings.pushnotifications

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.TransitioningHeaderImageView
import epic.mychart.android.library.R

internal object PushComposables {
    /**
     * The first list holds the half variants and the second the full images, and both put the
     * detailed notification image before the standard one.
     */
    val headerLambda: @Composable (Boolean) -> Unit = { showTitle ->
        TransitioningHeaderImageView(
            arrayListOf(
                com.brivitra.patientengagement.onboarding.R.drawable.phone_with_detailed_notification_half,
                com.brivitra.patientengagement.onboarding.R.drawable.phone_with_standard_notification_half
            ),
            arrayListOf(
                com.brivitra.patientengagement.onboarding.R.drawable.phone_with_detailed_notification,
                com.brivitra.patientengagement.onboarding.R.drawable.phone_with_standard_notification
            ),
            showTitle,
            true,
        )
    }

    /**
     * Strings are read through LocalContext during composition, so they follow the current locale
     * and configuration.
     */
    val bodyLambda: @Composable () -> Unit = {
        val title = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_title)
        val description = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_body)
        BasicBodyView(title, description)
    }
}
