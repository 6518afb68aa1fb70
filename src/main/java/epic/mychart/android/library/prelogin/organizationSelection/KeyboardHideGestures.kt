/*
 * Pointer-input handler that hides the software keyboard whenever the user drags or taps in the
 * attached area. The two detectors run as sibling coroutines in one coroutineScope, so both listen
 * at once, and invoke returns only after both end.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class KeyboardHideGestures(private val keyboardController: SoftwareKeyboardController?) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectDragGestures suspends until the pointer scope is cancelled, so each detector
        // runs in its own coroutine.
        coroutineScope {
            launch {
                // hide is called on drag start and again on every drag move; a null controller
                // makes each callback do nothing.
                scope.detectDragGestures(
                    onDragStart = { keyboardController?.hide() },
                    onDrag = { _, _ -> keyboardController?.hide() }
                )
            }
            launch {
                scope.detectTapGestures(
                    onTap = { keyboardController?.hide() }
                )
            }
        }
    }
}
