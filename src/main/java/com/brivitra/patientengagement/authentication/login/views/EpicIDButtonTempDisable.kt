package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Temporarily disables the button for 500 milliseconds.
 * This is a helper function for disabling and then re-enabling the button.
 * @param buttonTempDisabled The state that indicates whether the button is disabled.
 */
internal suspend fun disableButtonTemporarily(
    buttonTempDisabled: MutableState<Boolean>
) {
    // The button stays disabled for 500 ms after a tap. If the coroutine is cancelled during the
    // delay, the flag is never reset to false.
    buttonTempDisabled.value = true
    delay(500)
    buttonTempDisabled.value = false
}
