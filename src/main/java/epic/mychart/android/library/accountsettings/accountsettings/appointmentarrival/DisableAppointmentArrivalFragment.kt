/*
 * Shows a full-screen confirmation page that asks the user to turn off appointment arrival
 * notifications, and turns them off if the user confirms. The fragment hides the host's top bar
 * and close button and draws its own header, image, body and two buttons through
 * CapturedWorkflowView. The confirm button calls disableArrivalMonitoring. That method turns
 * location off, stops all monitoring, broadcasts the settings change, sets RESULT_OK on the
 * activity and closes the page. Cancel and the workflow's close callback only close the page,
 * leaving the activity result untouched. Callers launch the page with the intent from
 * Launcher.createIntent.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager
import epic.mychart.android.library.utilities.LocationUtil

/**
 * A Composable fragment that displays a page requesting the user to disable the ability for the MyChart app
 * to display Appointment Arrival notifications to the user.
 */
class DisableAppointmentArrivalFragment : ComposableHostComponentFragment() {
    /**
     * Returning true makes ComposableContent responsible for start and end insets, which it passes
     * on to CapturedWorkflowView as insetsState.value.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean {
        return true
    }

    override fun shouldShowTopBar(): Boolean {
        return false
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    /**
     * The title is empty because the visible heading comes from headerText inside the content, not
     * from the host.
     */
    @Composable
    override fun getTitle(): String {
        return ""
    }

    @Composable
    override fun ComposableContent(innerPadding: Float) {

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Render the content start at top of screen and fill entire area.

            val headerText: String =
                LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_title)
            // The Boolean argument supplied by CapturedWorkflowView is ignored, so the same image
            // is drawn whatever its value.
            val headerImageComposable: @Composable (Boolean) -> Unit = {
                BasicHeaderImageView(R.drawable.appointmentarrival_onboardingimage)
            }
            // The description string is a format string filled with the application name from
            // MyChartManager, so the text names the host app rather than a fixed product.
            val bodyComposable: @Composable () -> Unit = {
                val bodyHeaderText =
                    LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_header)
                val bodyDescriptionText = LocalContext.current.getString(
                    R.string.wp_account_settings_disable_appointment_arrival_description,
                    MyChartManager.getApplicationName(LocalContext.current)
                )
                BasicBodyView(bodyHeaderText, bodyDescriptionText)
            }
            // The destructive disable action comes first as the primary, negative-toned button and
            // Cancel comes second. Cancel closes this fragment by its id without setting an
            // activity result, so only the confirm path reports RESULT_OK.
            val footerComposable: @Composable () -> Unit = {
                val buttonDetails: List<ButtonDetail> =
                    listOf(
                        ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_action),
                            action = { disableArrivalMonitoring() },
                            buttonPriority = ButtonPriority.PRIMARY,
                            buttonTone = ButtonTone.NEGATIVE,
                            buttonDisabled = null
                        ),
                        ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_generic_button_title_cancel),
                            action = { getComponentHost()?.closeComponentFragment(id) },
                            buttonPriority = ButtonPriority.SECONDARY,
                            buttonTone = ButtonTone.NEUTRAL,
                            buttonDisabled = null
                        )
                    )
                BasicButtonView(buttonDetails)
            }
            // These arguments are positional, so their order must match CapturedWorkflowDetails.
            // The trailing lambda closes the page the same way Cancel does.
            val detailsParams = CapturedWorkflowDetails(
                headerText,
                headerImageComposable,
                bodyComposable,
                footerComposable,
                null,
                true,
                { getComponentHost()?.closeComponentFragment(id) },
            )
            // insetsState.value is read during composition, so the workflow view recomposes when
            // the host's insets state changes.
            CapturedWorkflowView(
                detailsParams,
                insetsState.value,
            )
        }
    }

    /**
     * Turns off appointment arrival monitoring, notifies listeners of the settings change and closes the page.
     */
    private fun disableArrivalMonitoring() {
        // Location permission for the feature is turned off before monitoring stops, so nothing
        // restarts monitoring in between.
        LocationUtil.setLocationAllowed(false)
        AppointmentArrivalMonitoringManager.stopAllMonitoring(requireContext())
        // Any receiver must register for exactly this action string, because the broadcast is sent
        // only locally and matched by action.
        BroadcastManager.sendLocalBroadcast(
            requireContext(),
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED"
        )
        // The activity result is set before the fragment closes, so the launching screen can tell
        // a confirmed change apart from a cancel.
        activity?.setResult(Activity.RESULT_OK)
        getComponentHost()?.closeComponentFragment(id)
    }

    /**
     * The companion is named Launcher, so callers use
     * DisableAppointmentArrivalFragment.createIntent(context). Each call wraps a new fragment
     * instance.
     */
    companion object Launcher {
        /**
         * Creates an intent used to launch the fragment.
         * @param context The context currently visible to the user.
         */
        fun createIntent(context: Context): Intent =
            ComponentActivity.makeIntent(context, DisableAppointmentArrivalFragment())
    }
}
