/*
 * Renders one onboarding step as a Compose screen by mapping the fields of OnboardingDetails onto
 * a CapturedWorkflowView: header, body, buttons, progress dots and the cancel, back and
 * system-back callbacks. The body is either caller-supplied content or a caption and text, with an
 * extra link for the two-factor enrollment step. The home-page welcome step builds its buttons as
 * CoreButton views inside AndroidView. Other steps use BasicButtonView, driven by two MutableState
 * flags for loading and positive-button enablement. Those flags are handed to local broadcast
 * receivers that are registered in a DisposableEffect and handed to ReceiversDisposable when the
 * effect is disposed.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.IntentFilter
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingDetails
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ClipHeaderImageView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.broadcast.EnablePositiveButtonReceiver
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver

@Composable
fun OnboardingWorkflowStepView(details: OnboardingDetails, contentInsets: WindowInsetsCompat? = null) {

    // When minimalHeader is set, the header slot is null, so the workflow view gets no header
    // content at all; otherwise the lambda forwards the Boolean it is called with only to the
    // clipped image or the custom header view.
    val headerImageView: @Composable ((Boolean) -> Unit)? =
        if (!details.minimalHeader) {
            {
                if (details.headerImage != null) {
                    if (!details.clipHeaderToBottom) {
                        BasicHeaderImageView(details.headerImage!!)
                    } else {
                        ClipHeaderImageView(details.headerImage!!, it)
                    }
                } else {
                    // This branch runs only when there is no headerImage; if headerImageView is
                    // also null, the header slot is composed but draws nothing.
                    details.headerImageView?.invoke(it)
                }
            }
        } else
            null

    // debugContent, when present, is drawn before whichever body is chosen, so it sits above both
    // the custom body and the default one.
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = details.headerTitle,
            headerImageContent = headerImageView,
            bodyContent = {
                details.debugContent?.invoke()
                if (details.bodyContentView != null) {
                    details.bodyContentView?.invoke()
                } else {
                    GetBodyContent(details)
                }
            },
            buttonContent = {
                GetButtonContent(details)
            },
            progressDots = createProgressDotDetails(details) ,
            showCancelButton = details.showCancelButton,
            onCancelButtonPressed = details.cancelButtonAction,
            showBackButton = details.showBackButton,
            onBackButtonPressed = details.backButtonAction,
            onSystemBackButtonPressed = details.systemBackButtonAction
        ), contentInsets
    )
}

@Composable
private fun GetBodyContent(details: OnboardingDetails) {
    // A null bodyContent is passed on as an empty string, so the caption can still be shown
    // without body text.
    BasicBodyView(details.bodyCaption, details.bodyContent ?: "") {
        // Only the TWO_FACTOR_ENROLLMENT step adds the link button below the text; tapping it does
        // nothing if bodyLinkAction is null.
        if (details.currentStep == OnboardingStep.TWO_FACTOR_ENROLLMENT) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.padding(4.dp))
                OnboardingLinkButtonView(LocalContext.current.getString(R.string.wp_onboarding_two_factor_enrollment_onboarding_link)) {
                    details.bodyLinkAction?.invoke()
                }
            }
        }
    }
}

@Composable
private fun GetButtonContent(details: OnboardingDetails) {
    // The home-page welcome step takes the view-based layout, which has no loading indicator and
    // ignores the enable broadcasts; every other step uses the state-driven buttons.
    if (details.currentStep == OnboardingStep.HOME_PAGE_WELCOME) {
        HomePageOnboardingButtonsView(details)
    } else {
        OnboardingButtonsView(details)
    }
}

/**
 * Gives no dots when the indicator is hidden; otherwise, for example, currentStepNumber 2 with
 * five onboardingSteps yields ProgressDotDetails(2, 5), and the step number is not checked against
 * the list size.
 */
private fun createProgressDotDetails(details: OnboardingDetails): ProgressDotDetails? =
    if (!details.showProgressIndicator) {
        null
    } else {
        ProgressDotDetails(currentStep = details.currentStepNumber, totalSteps = details.onboardingSteps.size)
    }

@Composable
private fun OnboardingButtonsView(details: OnboardingDetails) {
    // Starts false, so no spinner appears until the loading receiver sets this state.
    val showLoadingIcon = remember { mutableStateOf(false) }
    // remember keeps only the factory lambda and the Lazy is rebuilt on each recomposition, but
    // because the effect below runs once, only the receivers read during the first composition are
    // registered and later handed to ReceiversDisposable.
    val progressReceiver = lazy(remember { { createProgressReceiver(showLoadingIcon) } })
    val progressIntentFilter = lazy(remember { { createProgressIntentFilter() } })
    // The initial value comes from details only once; with a key-less remember, later changes to
    // isPositiveButtonDisabled do not reset it, so only the receiver changes it afterwards.
    val isPositiveButtonEnabled = remember { mutableStateOf(!details.isPositiveButtonDisabled) }
    val positiveReceiver = lazy(remember { { createPositiveReceiver(isPositiveButtonEnabled) } })
    val positiveIntentFilter = lazy(remember { { createPositiveIntentFilter() } })
    val context = LocalContext.current
    // Local broadcasts toggle the loading indicator and enable the positive button
    DisposableEffect(true) {
        // With the constant key true, both registrations happen once each time this view enters
        // composition, and reading .value here is what creates the receivers and filters.
        BroadcastManager.registerLocalReceiver(
            context,
            progressReceiver.value,
            progressIntentFilter.value
        )
        BroadcastManager.registerLocalReceiver(
            context,
            positiveReceiver.value,
            positiveIntentFilter.value
        )
        // The DisposableEffect block has to end in a dispose result; this one is given the context
        // and both receivers, and it runs when the view leaves composition.
        ReceiversDisposable(context, progressReceiver, positiveReceiver)
    }
    // Intrinsic min height keeps the box only as tall as the buttons, so the centered spinner
    // overlays them instead of growing the layout.
    Box(Modifier.height(IntrinsicSize.Min).semantics { }, contentAlignment = Alignment.TopStart) {
        BasicButtonView(getButtons(details, showLoadingIcon, isPositiveButtonEnabled))
        // While the spinner shows, getButtons also marks both buttons disabled through the same
        // state.
        if (showLoadingIcon.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).height(IntrinsicSize.Max),
                color = Color(0xFF0091EA),
                strokeWidth = 6.dp
            )
        }
    }
}

@Composable
private fun getButtons(
    details: OnboardingDetails,
    showLoadingIcon: MutableState<Boolean>,
    positiveButtonEnabled: MutableState<Boolean>
): MutableList<ButtonDetail> {
    val buttons = mutableListOf<ButtonDetail>()

    // derivedStateOf reads both flags, so the positive button's disabled state updates when either
    // one flips; for example, loading false and enabled true gives not blocked, while loading true
    // blocks it whatever the enable flag says.
    val positiveButtonIsBlocked = remember {
        derivedStateOf {
            isPositiveButtonBlocked(showLoadingIcon, positiveButtonEnabled)
        }
    }
    buttons.add(
        ButtonDetail(
            text = details.positiveButtonText,
            action = details.positiveButtonAction,
            buttonType = CoreButton.ButtonType.STANDARD,
            buttonPriority = ButtonPriority.PRIMARY,
            buttonIcon = details.positiveButtonIcon,
            buttonIconAfterText = details.isPositiveButtonIconAfterText,
            buttonControlTypeOverride = details.positiveButtonControlTypeOverride,
            buttonTone = ButtonTone.POSITIVE,
            buttonDisabled = positiveButtonIsBlocked
        )
    )
    // A null or blank negativeButtonText drops the negative button entirely; a missing action
    // becomes a no-op, and this button is disabled only by loading, not by the positive-enable
    // flag.
    if (!details.negativeButtonText.isNullOrBlank()) {
        buttons.add(
            ButtonDetail(
                text = details.negativeButtonText ?: "",
                action = details.negativeButtonAction ?: { },
                buttonType = CoreButton.ButtonType.STANDARD,
                buttonPriority = details.negativeButtonPriority,
                buttonTone = details.negativeButtonTone,
                buttonDisabled = showLoadingIcon
            )
        )
    }
    return buttons
}

private fun isPositiveButtonBlocked(showLoadingIcon: MutableState<Boolean>, positiveButtonEnabled: MutableState<Boolean>): Boolean {
    // Blocked when loading or not enabled: (false, true) gives false; (false, false) and (true,
    // true) both give true.
    return showLoadingIcon.value || !positiveButtonEnabled.value
}

@Composable
private fun HomePageOnboardingButtonsView(details: OnboardingDetails) {
    Column(Modifier.height(IntrinsicSize.Min).padding(horizontal = 16.dp).padding(vertical = 8.dp).
        semantics { }) {
        // The how-to video button appears only when a bodyLinkAction exists, since its click just
        // invokes that action.
        if (details.bodyLinkAction != null) {
            // No update block is given, so each CoreButton keeps the text and listener captured
            // when its factory first ran, even if details changes later.
            AndroidView(
                factory = { context ->
                    createHowToVideoButton(details, context)
                }, modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.padding(vertical = 4.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            // The negative button needs both an action and showBackButton; with weight 1f on each,
            // two buttons split the row evenly, and a lone positive button fills it.
            if (details.negativeButtonAction != null && details.showBackButton) {
                AndroidView(
                    modifier = Modifier.weight(1f),
                    factory = { context ->
                        createNegativeButton(details, context)
                    }
                )
                Spacer(Modifier.padding(horizontal = 4.dp))
            }
            AndroidView(
                modifier = Modifier.weight(1f),
                factory = { context ->
                    createPositiveButton(details, context)
                }
            )
        }
    }
}

/**
 * Builds a secondary, neutral button whose text comes from a string resource and whose click runs
 * bodyLinkAction, if any.
 */
private fun createHowToVideoButton(details: OnboardingDetails, context: Context): CoreButton {
    val howToVideoButton = CoreButton(context)
    howToVideoButton.setType(CoreButton.ButtonType.STANDARD)
    howToVideoButton.setText(context.getString(R.string.wp_core_onboarding_how_to_video))
    howToVideoButton.setPriority(ButtonPriority.SECONDARY)
    howToVideoButton.setTone(ButtonTone.NEUTRAL)
    howToVideoButton.setOnClickListener { details.bodyLinkAction?.invoke() }
    return howToVideoButton
}

/**
 * A primary, positive button; unlike the Compose path it has no disabled or loading state.
 */
private fun createPositiveButton(details: OnboardingDetails, context: Context): CoreButton {
    val positiveButton = CoreButton(context)
    positiveButton.setType(CoreButton.ButtonType.STANDARD)
    positiveButton.setText(details.positiveButtonText)
    positiveButton.setPriority(ButtonPriority.PRIMARY)
    positiveButton.setTone(ButtonTone.POSITIVE)
    positiveButton.setOnClickListener { details.positiveButtonAction.invoke() }
    return positiveButton
}

/**
 * A secondary, neutral button; its click is a no-op if negativeButtonAction is null.
 */
private fun createNegativeButton(details: OnboardingDetails, context: Context): CoreButton {
    val negativeButton = CoreButton(context)
    negativeButton.setType(CoreButton.ButtonType.STANDARD)
    negativeButton.setText(details.negativeButtonText)
    negativeButton.setPriority(ButtonPriority.SECONDARY)
    negativeButton.setTone(ButtonTone.NEUTRAL)
    negativeButton.setOnClickListener { details.negativeButtonAction?.invoke() }
    return negativeButton
}

/**
 * The receiver is given the same MutableState the spinner reads, so a change it makes to that
 * state recomposes OnboardingButtonsView.
 */
private fun createProgressReceiver(shouldShowLoadingIndicator: MutableState<Boolean>): LoadingIndicatorReceiver {
    return LoadingIndicatorReceiver(showLoadingIcon = shouldShowLoadingIndicator)
}

/**
 * The filter is taken from LoadingIndicatorReceiver itself, so registration matches what that
 * receiver declares.
 */
private fun createProgressIntentFilter(): IntentFilter {
    return LoadingIndicatorReceiver.intentFilter()
}

/**
 * The receiver holds the enablement state that feeds positiveButtonIsBlocked in getButtons.
 */
private fun createPositiveReceiver(isPositiveButtonEnabled: MutableState<Boolean>): EnablePositiveButtonReceiver {
    return EnablePositiveButtonReceiver(enablePositiveButton = isPositiveButtonEnabled)
}

/**
 * The filter is taken from EnablePositiveButtonReceiver itself and is paired with it in the
 * DisposableEffect registration.
 */
private fun createPositiveIntentFilter(): IntentFilter {
    return EnablePositiveButtonReceiver.intentFilter()
}
