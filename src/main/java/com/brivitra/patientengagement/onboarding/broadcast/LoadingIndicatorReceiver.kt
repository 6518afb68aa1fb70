/*
 * Mirrors a broadcast into Compose state: once registered with the companion's filter, each
 * matching broadcast overwrites the shared MutableState that decides whether the onboarding
 * loading indicator shows.
 */
package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

/**
 * A receiver class that toggles the onboarding loading indicator state.
 */
class LoadingIndicatorReceiver(
    private val showLoadingIcon: MutableState<Boolean>,
) : BroadcastReceiver() {

    companion object {
        fun intentFilter(): IntentFilter =
            intentFilterOf(
                "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"
            )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The state is set, not toggled, so a null intent or absent extra hides the indicator
        // instead of keeping its previous value.
        showLoadingIcon.value = intent?.getBooleanExtra("OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE", false) == true
    }
}
