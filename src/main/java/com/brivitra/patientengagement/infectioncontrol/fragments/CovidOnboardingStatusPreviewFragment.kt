/*
 * Shows the first step of a two-step COVID pre-login onboarding flow as a Compose screen inside a
 * component host. The companion factory checks infection control access, then builds the fragment
 * and stores the patient context in its arguments. The fragment reads that context back from the
 * arguments whenever it needs it. The content shows a header image, body text that depends on
 * test-result access, and Next and Back buttons. Next opens the confirmation step as a new
 * workflow and closes this fragment, while Back only closes it.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.infectioncontrol.R
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils

/**
 * This fragment presents the COVID onboarding screen.
 */
class CovidOnboardingStatusPreviewFragment : ComposableHostComponentFragment() {
    companion object {
        /** For creating the fragment */
        @JvmStatic
        fun create(patientContext: PatientContext): CovidOnboardingStatusPreviewFragment? {
            // If the provider has no infection control component, no fragment is created and the
            // caller gets null.
            val infectionControlComponent = ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.InfectionControl,
                IInfectionControlComponentAPI::class.java
            ) ?: return null

            // Only ACCESS_ALLOWED produces a fragment. Any other access result falls through to
            // the null return below.
            if (infectionControlComponent.hasAccessForPreloginCovidStatus(
                    patientContext
                ) == ComponentAccessResult.ACCESS_ALLOWED
            ) {
                val bundle = Bundle()
                // The context travels in the arguments bundle under the same key that the
                // patientContext getter reads.
                bundle.putParcelable(USER_CONTEXT_KEY, patientContext)

                val fragment = CovidOnboardingStatusPreviewFragment()
                fragment.arguments = bundle
                return fragment
            }
            return null
        }

        /**
         * The companion factory writes this key and the patientContext getter reads it, so both
         * must stay in sync.
         */
        private const val USER_CONTEXT_KEY = "Onboarding_UserContext"
    }

    /** Closes this fragment */
    private fun close() {
        // The host closes the fragment identified by this fragment's id. If there is no host, the
        // safe call does nothing.
        getComponentHost()?.closeComponentFragment(
            id
        )
    }

    // User context
    @Suppress("deprecation")
    private val patientContext: PatientContext?
        get() =
            arguments?.getParcelableCompat(USER_CONTEXT_KEY, PatientContext::class.java)

    /**
     * The host's close button is hidden because the footer's Back button already closes the
     * screen.
     */
    override fun shouldShowCloseButton() = false

    /**
     * Returning true means the composable content handles the start and end insets itself, using
     * the insetsState it passes to CapturedWorkflowView.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean {
        return true
    }

    /**
     * With the top bar hidden, the title is drawn inside CapturedWorkflowView instead.
     */
    override fun shouldShowTopBar() = false

    /**
     * An empty title is enough because shouldShowTopBar hides the bar that would display it.
     */
    @Composable
    override fun getTitle(): String = ""

    @Composable
    override fun ComposableContent(topRadius: Float) {
        val title = LocalContext.current.getString(R.string.wp_infection_control_prelogin_onboarding_title)

        Box(modifier = Modifier
            .fillMaxSize(),
            contentAlignment = Alignment.TopStart) {
            // The body is passed as a lambda, so its strings and description are only resolved
            // when CapturedWorkflowView composes it.
            val body: @Composable () -> Unit = {
                val header = LocalContext.current.getString(R.string.wp_infection_control_prelogin_onboarding_header)
                val onboardingDesc = getOnboardingDescription()
                BasicBodyView(header, onboardingDesc)
            }
            // Next is the primary positive action and Back the secondary neutral one. Passing null
            // for buttonDisabled leaves that setting to ButtonDetail.
            val footer: @Composable () -> Unit = {
                val nextString = LocalContext.current.getString(R.string.wp_core_onboarding_next)
                val backString = LocalContext.current.getString(R.string.wp_core_onboarding_back)
                val buttonDetails = listOf(
                    ButtonDetail(
                        nextString,
                        action = { launchNextWorkflow() },
                        buttonPriority = ButtonPriority.PRIMARY,
                        buttonTone = ButtonTone.POSITIVE,
                        buttonDisabled = null,
                    ),
                    ButtonDetail(
                        backString,
                        action = { close() },
                        buttonPriority = ButtonPriority.SECONDARY,
                        buttonTone = ButtonTone.NEUTRAL,
                        buttonDisabled = null,
                    ),
                )
                BasicButtonView(buttonDetails)
            }
            // This is the first of two onboarding steps (dot 0 of 2).
            CapturedWorkflowView(
                details = CapturedWorkflowDetails(
                    title,
                    { BasicHeaderImageView(R.drawable.covid_prelogin_new_login) },
                    body,
                    footer,
                    progressDots = ProgressDotDetails(0, 2),
                ),
                insetsState.value as WindowInsetsCompat,
            )
        }
    }

    /** Get onboarding description text */
    private fun getOnboardingDescription(): String {
        // The patient context may be null here, and BannerUtils decides what that means. The full
        // description is used with test access, and the no-test-results variant otherwise.
        return if (BannerUtils.hasCovidTestAccess(patientContext)) {
            resources.getString(R.string.wp_infection_control_prelogin_onboarding_description)
        } else {
            resources.getString(R.string.wp_infection_control_prelogin_onboarding_description_no_test_results)
        }
    }

    /** Launch the next workflow */
    private fun launchNextWorkflow() {
        // The value is copied to a local because the getter re-reads the arguments on every
        // access, which would block the smart cast from nullable to non-null.
        val patientContext = this.patientContext
        if (patientContext != null) {
            // Let's launch the next part of the workflow
            val ccf = CovidOnboardingConfirmationFragment.newInstance(patientContext)
            // The next step is launched before this fragment closes, so the host always has
            // something to show.
            getComponentHost()?.launchComponentFragment(
                ccf,
                NavigationType.NEW_WORKFLOW
            )
            getComponentHost()?.closeComponentFragment(
                id
            )
        } else {
            // Without a patient context the confirmation step cannot be built, so the flow just
            // ends here.
            getComponentHost()?.closeComponentFragment(
                id
            )
        }
    }
}
