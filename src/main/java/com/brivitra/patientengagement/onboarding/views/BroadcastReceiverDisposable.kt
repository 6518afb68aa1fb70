package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

// Unregisters the receiver when the effect leaves the composition.
internal class BroadcastReceiverDisposable(private val context: Context, private val lazyReceiver: Lazy<BroadcastReceiver>)
    : DisposableEffectResult {

    /**
     * The instance being unregistered is the one the lazy holder produced.
     */
    override fun dispose() {
        BroadcastManager.unregisterReceiver(context, lazyReceiver.value)
    }

}
