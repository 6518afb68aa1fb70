package epic.mychart.android.library.accountsettings.accountsettings

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * An empty pointer handler; installing it consumes no gestures and triggers no action.
 */
internal class PointerInputSuspendLambda : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // Does nothing with the pointer input.
    }
}
