/*
 * Shows a full-screen print onboarding screen inside a component host, built from a
 * captured-workflow layout with a header image, a body and one confirm button. When the content
 * first composes it records through PrintUtil that the onboarding was seen, so the flag is set
 * even if the user never taps anything. The confirm button and the cancel action both ask the host
 * to close this fragment by its id, and with no host attached the ?. call makes them do nothing.
 * The host's top bar and close button are turned off, and the content itself applies start and end
 * insets.
 */
package com.brivitra.patientengagement.core.mychartweb

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.PrintUtil
import kotlin.jvm.JvmStatic

class PrintOnboardingFragment : ComposableHostComponentFragment() {

    companion object {
        @JvmStatic
        fun getInstance(): PrintOnboardingFragment = PrintOnboardingFragment()
    }

    @Composable
    override fun ComposableContent(topInset: Float) {
        // Mark the onboarding as seen once it is shown
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once each time the content enters composition, not on every
            // recomposition.
            PrintUtil.setPrintOnboardingSeen()
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The title is empty, and the confirm and cancel paths end in the same
            // closeComponentFragment call.
            val printOnboardingDetails = CapturedWorkflowDetails(
                activityTitle = "",
                headerImageContent = ComposableSingletons.lambda_1,
                bodyContent = ComposableSingletons.lambda_2,
                buttonContent = {
                    val confirmText = LocalContext.current.getString(R.string.wp_print_onboarding_confirm_text)
                    BasicButtonView(
                        listOf(
                            ButtonDetail(
                                confirmText,
                                { getComponentHost()?.closeComponentFragment(id) },
                                buttonPriority = ButtonPriority.PRIMARY,
                                buttonTone = ButtonTone.POSITIVE,
                                buttonDisabled = null
                            )
                        )
                    )
                },
                null,
                false,
                onCancelButtonPressed = { getComponentHost()?.closeComponentFragment(id) }
            )

            // The host's current insets are passed in because
            // composableContentWillHandleStartAndEndInsets returns true, which leaves applying
            // them to this view.
            CapturedWorkflowView(
                details = printOnboardingDetails,
                customWindowInsets = insetsState.value,
            )
        }
    }

    @Composable
    override fun getTitle(): String = ""

    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true

    override fun shouldShowTopBar() = false

    override fun shouldShowCloseButton() = false
}

@Preview
@Composable
private fun PrintOnboardingViewPreview() {
    // Renders FragmentContent on an unattached fragment, so getComponentHost is not expected to
    // find a host here.
    PrintOnboardingFragment().FragmentContent()
}
