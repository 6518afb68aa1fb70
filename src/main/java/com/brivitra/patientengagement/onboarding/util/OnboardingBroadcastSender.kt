package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

@Suppress("unused")
object OnboardingBroadcastSender {

    /**
     * Sends an intent to enable the positive button
     */
    fun sendEnablePositiveButton(context: Context) {
        // Sends the action with no extras, so receivers see no enable flag.
        BroadcastManager.sendLocalBroadcast(
            context,
            "com.brivitra.patientengagement.onboarding.broadcast.OnboardingEnablePositiveButtonBroadcastReceiver#ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON"
        )
    }

    /**
     * Sends an intent to enable the positive button, with the enable extra set to true
     */
    fun sendEnablePositiveButtonWithState(context: Context) {
        // Action string must match the receiver's action exactly, including the class name and '#'
        // suffix, or the broadcast is not delivered.
        val intent = Intent("com.brivitra.patientengagement.onboarding.broadcast.OnboardingEnablePositiveButtonBroadcastReceiver#ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON")
        // Extra key omits the package prefix that the action carries; receivers must read this
        // exact key.
        intent.putExtra("OnboardingEnablePositiveButtonBroadcastReceiver#EXTRA_ENABLE_POSITIVE_BUTTON", true)
        BroadcastManager.sendLocalBroadcast(context, intent)
    }

    /**
     * Sends an intent to toggle the loading indicator
     */
    fun sendToggleLoadingIndicator(context: Context) {
        // Sent without a state extra, unlike sendToggleLoadingIndicatorWithState.
        BroadcastManager.sendLocalBroadcast(
            context,
            "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"
        )
    }

    /**
     * Sends an intent to toggle the loading indicator, with the state extra set to true
     */
    fun sendToggleLoadingIndicatorWithState(context: Context) {
        val intent = Intent("com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR")
        // Always sends true; no method here sends a false state.
        intent.putExtra("OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE", true)
        BroadcastManager.sendLocalBroadcast(context, intent)
    }
}
