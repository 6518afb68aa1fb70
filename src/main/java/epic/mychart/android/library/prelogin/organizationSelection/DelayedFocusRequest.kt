/*
 * Moves focus to the requester after a 200 ms pause, but only when the sheet-content flag reads
 * false on entry.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedFocusRequest(
    private val isSheetContentVisible: MutableState<Boolean>,
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!isSheetContentVisible.value) {
            // If the calling coroutine is cancelled during this delay, focus is never requested.
            delay(200) 
            focusRequester.requestFocus()
        }
    }
}
