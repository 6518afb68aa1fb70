package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

class KeyboardHideGestures(private val keyboardController: SoftwareKeyboardController?) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // detectDragGestures suspends until the pointer scope is cancelled, so tap detection below
        // never starts while it is active.
        scope.detectDragGestures(
            onDragStart = { keyboardController?.hide() },
            onDrag = { _, _ -> keyboardController?.hide() }
        )
        scope.detectTapGestures(
            onTap = { keyboardController?.hide() }
        )
    }
}
