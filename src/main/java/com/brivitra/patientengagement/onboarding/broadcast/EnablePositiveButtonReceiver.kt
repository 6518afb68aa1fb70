/*
 * Bridges a broadcast into Compose state: once registered with the companion's filter, each
 * matching broadcast overwrites the shared MutableState, so composables that read it recompose
 * with the positive button enabled or disabled.
 */
package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

/**
 * A receiver class that enables or disables the onboarding positive button.
 */
class EnablePositiveButtonReceiver(
    private val enablePositiveButton: MutableState<Boolean>,
) : BroadcastReceiver() {

    companion object {
        fun intentFilter(): IntentFilter =
            intentFilterOf(
                "com.brivitra.patientengagement.onboarding.broadcast.OnboardingEnablePositiveButtonBroadcastReceiver#ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON"
            )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, a missing extra or an extra of another type all give false, so such a
        // broadcast disables the button.
        enablePositiveButton.value = intent?.getBooleanExtra("OnboardingEnablePositiveButtonBroadcastReceiver#EXTRA_ENABLE_POSITIVE_BUTTON", false) == true
    }
}
