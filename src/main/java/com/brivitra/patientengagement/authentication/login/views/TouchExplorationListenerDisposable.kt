/*
 * Removes a touch exploration listener when a Compose disposable effect leaves composition. With a
 * null accessibility manager, disposal does nothing.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.DisposableEffectResult

internal class TouchExplorationListenerDisposable(
    private val accessibilityManager: AccessibilityManager?,
    private val listener: AccessibilityManager.TouchExplorationStateChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        accessibilityManager?.removeTouchExplorationStateChangeListener(listener)
    }
}
