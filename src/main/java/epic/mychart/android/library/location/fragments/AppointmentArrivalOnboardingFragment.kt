/*
 * Shows the first onboarding page of the self-arrival feature, with a header image, an explanation
 * naming the organisation's brand and two buttons. The UserContext is passed in through
 * newInstance under the "userContext" argument and read back by getUserContext. Begin opens the
 * permissions page as a new workflow and closes this one. Decline saves the current device through
 * AccountSettingsManager and, on success, failure or error alike, turns the feature off through
 * AppointmentArrivalLauncher.applyArrivalSetting and closes this page. When the fragment starts,
 * it calls LocationUtil.enableBackgroundLocation.
 */
package epic.mychart.android.library.location.fragments

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.location.AppointmentArrivalLauncher
import epic.mychart.android.library.utilities.LocationUtil
import epic.mychart.android.library.utilities.ThisDevice

/**
 * A [ComposableHostComponentFragment] subclass that handles displaying the onboarding needed for the
 * "self-arrival" feature.
 */
internal class AppointmentArrivalOnboardingFragment : ComposableHostComponentFragment() {

    /**
     * The screen is drawn as one CapturedWorkflowView that fills the box, with header, body,
     * buttons and progress dots given as slots of its details.
     */
    @Composable
    override fun ComposableContent(
        windowSizeFraction: Float
    ) {
        // The onboarding announcement is passed to accessibility services, so screen reader users
        // hear it even though no top bar title is shown.
        AnnounceForAccessibility(
            LocalContext.current.getString(R.string.wp_appointment_arrival_onboarding_announcement)
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val title = LocalContext.current.getString(R.string.wp_account_settings_appointment_arrival_title)
            // The progress dots show step 0 of 2; the permissions page this screen opens is the
            // next step.
            CapturedWorkflowView(
                details = CapturedWorkflowDetails(
                    activityTitle = title,
                    headerImageContent = {
                        BasicHeaderImageView(R.drawable.appointmentarrival_onboardingimage)
                    },
                    bodyContent = {
                        val activityTitle = LocalContext.current.getString(R.string.wp_appointment_arrival_onboarding_activity_title)
                        val organization = getUserContext()?.organization?.myChartBrandName
                        val activityExplanation = LocalContext.current
                            .getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, organization)
                        BasicBodyView(
                            title = activityTitle,
                            content = activityExplanation,
                        )
                    },
                    buttonContent = {
                        val button1 = ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_appointment_arrival_begin_button),
                            action = {
                                val userContext = getUserContext()
                                if (userContext != null) {
                                    //Visit the next page to start the process
                                    val fragment = AppointmentArrivalPermissionsDisplayFragment
                                        .newInstance(userContext)
                                    // The permissions page is launched before this page is closed,
                                    // so the host is never left without a workflow page.
                                    getComponentHost()?.launchComponentFragment(
                                        fragment, NavigationType.NEW_WORKFLOW
                                    )
                                    getComponentHost()?.closeComponentFragment(id)
                                } else {
                                    // Without a UserContext the permissions page can't be built,
                                    // so Begin only closes the onboarding.
                                    getComponentHost()?.closeComponentFragment(id)
                                }
                            },
                            buttonPriority = ButtonPriority.PRIMARY,
                            buttonTone = ButtonTone.POSITIVE,
                            buttonDisabled = null
                        )
                        val button2 = ButtonDetail(
                            text = LocalContext.current.getString(R.string.wp_appointment_arrival_decline_button),
                            action = {
                                //Run an account settings call to save the device and turning the feature off.
                                loadAccountSettings()
                            },
                            buttonPriority = ButtonPriority.SECONDARY,
                            buttonTone = ButtonTone.NEUTRAL,
                            buttonDisabled = null
                        )
                        BasicButtonView(
                            buttons = listOf(button1, button2)
                        )
                    },
                    progressDots = ProgressDotDetails(currentStep = 0, totalSteps = 2),
                    false,
                ),
                customWindowInsets = insetsState.value,
            )
        }
    }
    /**
     * Neither a top bar nor a close button is shown, so the two buttons are the only way to leave
     * the page.
     */
    override fun shouldShowTopBar(): Boolean = false
    override fun shouldShowCloseButton(): Boolean = false

    /**
     * Returning true tells the host that the composable content applies the start and end insets
     * itself, through customWindowInsets.
     */
    override fun composableContentWillHandleStartAndEndInsets() = true

    /**
     * Get the top app bar title for this page. Not shown.
     */
    @Composable
    override fun getTitle(): String {
        // An empty title is enough, because shouldShowTopBar returns false.
        return ""
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return to this page, and not only on the first
        // one.
        LocationUtil.enableBackgroundLocation()
    }

    /**
     * A method which retrieve the required information from the create arguments supplied to the screen.
     *
     * @return [UserContext] The supplied [UserContext] object
     */
    private fun getUserContext(): UserContext? {
        // From Android 13 the typed getParcelable overload is used; older versions use the
        // deprecated untyped one. Both return null when there are no arguments or no "userContext"
        // entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return arguments?.getParcelable("userContext", UserContext::class.java)
        } else {
            @Suppress("DEPRECATION") return arguments?.getParcelable("userContext")
        }
    }

    /**
     * Saves the current device through [AccountSettingsManager.saveDevice] and closes the onboarding whatever the
     * outcome of that call.
     */
    private fun loadAccountSettings() {
        // The save is asynchronous, and the page stays open until one of the callbacks runs.
        AccountSettingsManager.saveDevice(ThisDevice.getCurrentDevice(), false, object : AccountSettingsManager.SaveDeviceCallback {
            // All three results lead to closeOnboarding, so a failed save still turns the feature
            // off and closes the page.
            override fun onSaveSucceeded() {
                closeOnboarding()
            }

            override fun onSaveFailed() {
                closeOnboarding()
            }

            override fun onError(error: ServiceResponse) {
                closeOnboarding()
            }
        })

    }

    /**
     * Handles closing the onboarding
     */
    private fun closeOnboarding(){
        //Reflect the decline into the application feature setting
        AppointmentArrivalLauncher.applyArrivalSetting(activity as? AppCompatActivity, false)
        //Close the onboarding component
        getComponentHost()?.closeComponentFragment(id)
    }

    companion object {
        /**
         * The context is stored under the same "userContext" key that getUserContext reads, so
         * build the fragment only through this method.
         */
        fun newInstance(userContext: UserContext): AppointmentArrivalOnboardingFragment {
            val onboardingFragment = AppointmentArrivalOnboardingFragment()
            val bundle = Bundle()
            bundle.putParcelable("userContext", userContext)
            onboardingFragment.arguments = bundle
            return onboardingFragment
        }
    }
}
