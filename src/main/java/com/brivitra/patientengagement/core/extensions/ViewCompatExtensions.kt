/*
 * Lets a View register a window-insets listener through ViewCompat, so one call works across
 * platform versions.
 */
package com.brivitra.patientengagement.core.extensions

import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat

internal fun View.setOnApplyWindowInsetsListenerCompat(listener: OnApplyWindowInsetsListener) {
    return ViewCompat.setOnApplyWindowInsetsListener(this, listener)
}
