package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Handles the continue logic for Epic ID authentication.
 * @param onContinueSelected The selection handler for the continue button.
 * @param context The Android context.
 * @param requestPasswordFocusOnExpansion The state that indicates whether the password field should receive focus when it is shown.
 */
internal fun onEpicIDContinueSelected(
    onContinueSelected: (Context) -> Unit,
    context: Context,
    requestPasswordFocusOnExpansion: MutableState<Boolean>
) {
    // Set the focus flag before invoking the handler, so that if the handler expands the password
    // field, the flag is already true when it is shown.
    requestPasswordFocusOnExpansion.value = true
    onContinueSelected(context)
}
