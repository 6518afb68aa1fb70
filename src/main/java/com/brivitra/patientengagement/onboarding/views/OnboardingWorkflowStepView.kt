/*
 * Bundles unregistering two broadcast receivers into one Compose disposal result.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

class ReceiversDisposable(
    private val context: Context,
    private val progressLazy: Lazy<BroadcastReceiver>,
    private val positiveLazy: Lazy<BroadcastReceiver>
): DisposableEffectResult {
    /**
     * Reading value creates any receiver not yet initialized before unregistering it.
     */
    override fun dispose() {
        BroadcastManager.unregisterReceiver(context, progressLazy.value)
        BroadcastManager.unregisterReceiver(context, positiveLazy.value)
    }
}
