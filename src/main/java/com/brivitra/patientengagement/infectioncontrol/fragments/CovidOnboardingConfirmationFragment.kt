/*
 * Shows a COVID onboarding confirmation screen as a Compose captured-workflow page inside a
 * component fragment. newInstance stores a PatientContext parcel in the arguments under
 * COVID_USER_CONTEXT_KEY, and patientContext reads it back from the same key. ComposableContent
 * builds a scrolling card body, an enable and a decline button, progress dots and a back button,
 * and passes them to CapturedWorkflowView with the current insets. Enabling sends a local
 * broadcast with CovidStatusFragment.enableCovidAction and then asks the component host to close
 * this fragment; declining or going back only closes it. getInfoTextSegments builds styled text
 * from a lost-device string and two organization custom strings.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments

import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.infectioncontrol.R

class CovidOnboardingConfirmationFragment : ComposableHostComponentFragment() {

    /**
     * Read from the arguments on every access, so it is null when there are no arguments or
     * nothing is stored under the key.
     */
    internal val patientContext: PatientContext?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the typed getParcelable overload is used, which returns the
            // value only if it is a PatientContext.
            arguments?.getParcelable(
                COVID_USER_CONTEXT_KEY,
                PatientContext::class.java
            )
        } else {
            // Older platforms only have the untyped overload, and the result's type is inferred
            // from the property.
            arguments?.getParcelable(COVID_USER_CONTEXT_KEY)
        }

    @Composable
    internal fun getInfoTextSegments(): List<MyChartTextSegment> {
        val localContext = LocalContext.current
        // This string is both inserted into the formatted text and listed as a substring to style,
        // so both uses must see the same value.
        val lostDevice = localContext.getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_mobile_unlink)
        // The organization may not define this custom string. In a Compose preview a literal is
        // used instead, so the preview still shows text; in the running app the missing string
        // stays null.
        val covidActivityTitle =
            ContextProvider.get().context?.organization?.getCustomString(
                LocalContext.current,
                IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE
            ) ?: if (LocalInspectionMode.current)
                "COVID-19"
            else
                null
        // Same lookup and preview fallback as the activity title, for the share-my-record custom
        // string.
        val shareMyRecord =
            ContextProvider.get().context?.organization?.getCustomString(
                context,
                IPEOrganization.OrganizationCustomString.SHARE_MY_RECORD
            ) ?: if (LocalInspectionMode.current)
                "Share My Record"
            else
                null
        // A null or empty value for either custom string yields an empty list instead of a text
        // with gaps.
        return if (covidActivityTitle.isNullOrEmpty() || shareMyRecord.isNullOrEmpty())
        // Both custom strings are needed to build the segments
            emptyList()
        else
            MyChartTextSegment.styleSubstringInText(
                localContext.getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_text,
                    lostDevice, covidActivityTitle, shareMyRecord),
                listOf(lostDevice, covidActivityTitle, shareMyRecord),
                MyChartTextSegment("", FontRamp.Body, emptyList()),
                MyChartTextSegment("", FontRamp.Body, listOf(MyChartTextSegmentAttribute.BOLD))
            )
    }


    @Composable
    override fun ComposableContent(modifier: Float) {
        // Everything is drawn inside a full-size box anchored at the top start.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val title = LocalContext.current.getString(R.string.wp_infection_control_prelogin_onboarding_title)
            val content = @Composable {
                // The body scrolls vertically, so a long card stays reachable on short screens.
                Column(
                    modifier = Modifier
                        .verticalScroll(
                            rememberScrollState(),
                            enabled = true
                        )
                        .padding(top = 4.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    MyChartCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = CovidOnboardingConfirmationContent(this@CovidOnboardingConfirmationFragment)
                    )
                }
            }
            val buttons = @Composable {
                // The button labels are resolved here, inside the composable lambda, because
                // LocalContext can only be read during composition.
                val enableButtonString =
                    LocalContext.current.getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_enable_button)
                val declineButtonString =
                    LocalContext.current.getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_decline_button)
                // The primary, positive button sends the enable broadcast and then closes. If the
                // fragment's context is null, the broadcast is skipped, but the close request is
                // still made.
                val enableButtonDetail = ButtonDetail(
                    enableButtonString,
                    action = {
                        context?.let {
                            BroadcastManager.sendLocalBroadcast(
                                it,
                                CovidStatusFragment.enableCovidAction
                            )
                        }
                        getComponentHost()?.closeComponentFragment(id)
                    },
                    buttonPriority = ButtonPriority.PRIMARY,
                    buttonTone = ButtonTone.POSITIVE,
                    buttonDisabled = null
                )
                // The secondary, neutral button only closes this fragment and sends no broadcast.
                val declineButtonDetail = ButtonDetail(
                    declineButtonString,
                    action = {
                        getComponentHost()?.closeComponentFragment(id)
                    },
                    buttonPriority = ButtonPriority.SECONDARY,
                    buttonTone = ButtonTone.NEUTRAL,
                    buttonDisabled = null
                )
                // The buttons are listed with enable first and decline second.
                BasicButtonView(listOf(enableButtonDetail, declineButtonDetail))
            }
            // The header image is left out, and the progress dots show step 1 of a total of 2.
            CapturedWorkflowView(
                CapturedWorkflowDetails(
                    activityTitle = title,
                    headerImageContent = null,
                    bodyContent = content,
                    buttonContent = buttons,
                    progressDots = ProgressDotDetails(
                        currentStep = 1,
                        totalSteps = 2
                    ),
                    showBackButton = true,
                    onBackButtonPressed = { getComponentHost()?.closeComponentFragment(id) }
                ),
                insetsState.value
            )
        }
    }

    /**
     * The composable content of this fragment is solely responsible for the start and end insets.
     */
    override fun composableContentWillHandleStartAndEndInsets() = true

    /**
     * Returns an empty string because the screen title is passed to CapturedWorkflowDetails as
     * activityTitle.
     */
    @Composable
    override fun getTitle(): String = ""

    /**
     * The host's top bar is hidden because the workflow view draws its own title and back button.
     */
    override fun shouldShowTopBar() = false

    /**
     * The host's close button is hidden as well, so the two buttons and the back arrow are the
     * ways to leave this screen.
     */
    override fun shouldShowCloseButton() = false

    companion object {
        /**
         * newInstance writes under this key and patientContext reads from it, so changing the key
         * changes both sides.
         */
        const val COVID_USER_CONTEXT_KEY = "Onboarding_UserContext"

        /**
         * Returns an instance of the CovidOnboardingConfirmationFragment with an argument bundle
         * that contains the current user's context.
         */
        fun newInstance(patientContext: PatientContext): CovidOnboardingConfirmationFragment {
            // A new instance is created and given a fresh bundle that holds only the patient
            // context.
            return CovidOnboardingConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(COVID_USER_CONTEXT_KEY, patientContext)
                }
            }
        }
    }
}
