/*
 * Hosts a captured-workflow screen that asks the user to turn off detailed push notifications. Its
 * one negative primary button saves the disabled setting for the current proxy user context
 * through DetailedPushManager, sets the activity result to OK, and then closes this fragment
 * through the component host. The workflow's two other callbacks close the fragment without saving
 * anything or setting a result. The host top bar and close button are hidden, and the composable
 * content takes over start and end insets.
 */
package epic.mychart.android.library.accountsettings.accountsettings.pushnotifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.pushnotifications.DetailedPushManager

internal class DisableDetailedPushNotificationsFragment : ComposableHostComponentFragment() {

    companion object {
        /**
         * Each call wraps a new instance of this fragment in a ComponentActivity intent; a caller
         * that starts it for a result sees RESULT_OK only after the user disables.
         */
        fun createIntent(context: Context): Intent = ComponentActivity.makeIntent(context, DisableDetailedPushNotificationsFragment())
    }

    /**
     * The setting is saved and the result set before the close request, so the result is already
     * in place however the host handles the close.
     */
    private fun disablePushNotifications() {
        val userContext = ProxyUser.getUserContext()
        // Passing false switches detailed push off for the user context returned by ProxyUser.
        DetailedPushManager.setDetailedPushEnabled(context, userContext, false, null)
        activity?.setResult(Activity.RESULT_OK)
        // If no component host is attached, the setting is still saved but the fragment stays
        // open.
        getComponentHost()?.closeComponentFragment(id)
    }

    /**
     * This is the dismiss path for both workflow close callbacks: it closes the fragment without
     * saving a setting or setting a result.
     */
    private fun closeFragment() {
        getComponentHost()?.closeComponentFragment(id)
    }

    @Composable
    override fun ComposableContent(topPadding: Float) {
        Box(modifier = Modifier.fillMaxSize()) {
            val header = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_header)
            // The header string and the shared push header and body lambdas come first, then the
            // button row; both remaining lambda slots call closeFragment, so either one dismisses
            // without disabling.
            CapturedWorkflowView(
                CapturedWorkflowDetails(
                    header,
                    PushComposables.headerLambda,
                    PushComposables.bodyLambda,
                    {
                        val action = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_action)
                        val isLoading = remember { mutableStateOf(false) }
                        // Keying remember on this fragment keeps the same click lambda across
                        // recompositions instead of building a new one each time.
                        val onActiveDisability = remember(this@DisableDetailedPushNotificationsFragment) { { disablePushNotifications() } }
                        BasicButtonView(
                            listOf(
                                ButtonDetail(
                                    text = action,
                                    action = onActiveDisability,
                                    buttonPriority = ButtonPriority.PRIMARY,
                                    buttonTone = ButtonTone.NEGATIVE,
                                    buttonDisabled = isLoading,
                                )
                            )
                        )
                    },
                    null,
                    true,
                    { closeFragment() },
                    false,
                    null,
                    { closeFragment() },
                ),
                insetsState.value,
            )
        }
    }

    // The workflow shows its own header, so the host title stays empty.
    @Composable
    override fun getTitle(): String = ""

    /**
     * With the host top bar and close button hidden, the workflow's own callbacks and the disable
     * button are the in-screen ways to leave.
     */
    override fun shouldShowTopBar(): Boolean = false
    override fun shouldShowCloseButton(): Boolean = false
    /**
     * This returns true because the content receives insetsState.value above and applies start and
     * end insets itself.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true
}
