package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Disables the button for a moment by setting the bound boolean state to true,
 * then back to false after the delay.
 */
internal class UsernameAndPasswordContainerTemporaryButtonDisable(
    private val buttonTempDisabled: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; only the bound state is touched, so the caller's scope decides
     * whether the reset runs if cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        buttonTempDisabled.value = true
        delay(500) // 1/2 second
        buttonTempDisabled.value = false
    }
}
