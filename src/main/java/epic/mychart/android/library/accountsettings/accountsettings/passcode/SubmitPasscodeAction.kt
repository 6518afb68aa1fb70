package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.app.Activity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the entered passcode for the fragment. On success, it sets the activity result and closes the fragment.
 * The loading flag is set while the request runs.
 */
internal class SubmitPasscodeAction(private val fragment: PasscodeCapturedWorkflowFragment,
                          private val isLoading: MutableState<Boolean>,
                          private val textState: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loading flag goes up before the request so the UI reflects work in progress.
        PasscodeCapturedWorkflowFragment.setFlagValue(isLoading, true)
        val newPasscode = PasscodeCapturedWorkflowFragment.getTextValue(textState)
        // Result and close happen only on success; on failure the form stays open with the same
        // text.
        if (fragment.addDevice(newPasscode)) {
            fragment.activity?.setResult(Activity.RESULT_OK)
            fragment.getComponentHost()?.closeComponentFragment(fragment.id)
        }
        // The flag is cleared on both outcomes, but only if addDeviceForFragment returns rather
        // than throws.
        PasscodeCapturedWorkflowFragment.setFlagValue(isLoading, false)
    }
}
