package com.brivitra.patientengagement.core.file

import androidx.compose.runtime.DisposableEffectResult
import java.io.File

/**
 * A [DisposableEffectResult] that handles clean up when disposing a composable related to
 * displaying a temporary file.
 *
 * @param temporaryShareDirectoryDelegate A delegate that will construct the temp share directory
 * only once, and by the time [dispose] is called.
 */
class FileViewTemporaryShareDirectoryCleanup(
    private val temporaryShareDirectoryDelegate: Lazy<File>,
) : DisposableEffectResult {
    /**
     * Called on a DisposableEffect's onDispose call after the keys change, or the effect leaves the
     * Composition permanently. See [androidx.compose.runtime.DisposableEffectScope.onDispose]
     */
    override fun dispose() {
        // Delete the temporary share directory along with everything inside it.
        temporaryShareDirectoryDelegate.value.deleteRecursively()
    }
}
