/*
 * Renders a link-style CoreButton in Compose whose loading indicator follows local broadcasts. A
 * receiver registered while the view is in composition changes a remembered flag, and
 * AndroidView's update step reads that flag to start or stop loading.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver

/**
 * Shorthand for the overload below, with no customization step.
 */
@Composable
internal fun OnboardingLinkButtonView(
    buttonText: String,
    action: () -> Unit
) {
    OnboardingLinkButtonView(
        buttonText = buttonText,
        action = action,
        customizationAction = null
    )
}

@Composable
internal fun OnboardingLinkButtonView(buttonText: String, action: () -> Unit, customizationAction: ((Context, CoreButton) -> Unit)?) {
    // Loading broadcasts toggle this state, which shows or hides the button's loading indicator.
    val isLoading = remember { mutableStateOf(false) }
    // The effect below captures this instance on first composition, so the same receiver is
    // registered and later unregistered.
    val receiver: BroadcastReceiver by lazy {
        createStateBroadcastReceiver(isLoading)
    }
    val intentFilter: IntentFilter by lazy {
        LoadingIndicatorReceiver.intentFilter()
    }
    val context = LocalContext.current

    // The Unit key means it registers once on entering composition and unregisters on leaving, not
    // on each recomposition.
    DisposableEffect(Unit) {
        BroadcastManager.registerLocalReceiver(context, receiver, intentFilter)
        onDispose {
            BroadcastManager.unregisterReceiver(context, receiver)
        }
    }

    // The factory runs once, when the view is created. Later changes to buttonText or action don't
    // reach the button, since update only handles loading.
    val coreBtn = { themedContext: Context ->
        val button = CoreButton(themedContext)
        button.type = CoreButton.ButtonType.LINK
        button.text = buttonText

        button.setOnClickListener { action() }

        customizationAction?.let {
            // Runs after the defaults, so it can override the type, text or click listener.
            customize ->
                customize(themedContext, button)
        }

        button
    }

    AndroidView(
        modifier = Modifier,
        factory = coreBtn,
        update = { button ->
            if (isLoading.value) {
                button.startLoading("")
            } else {
                button.stopLoading()
            }
        }
    )
}

private fun createStateBroadcastReceiver(booleanState: MutableState<Boolean>): LoadingIndicatorReceiver {
    return LoadingIndicatorReceiver(booleanState)
}
