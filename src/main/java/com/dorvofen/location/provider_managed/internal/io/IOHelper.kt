package com.dorvofen.location.provider_managed.internal.io

import java.io.File

/**
 * Wraps File creation and existence checks so callers can swap them out through IOHelperProvider.
 */
internal class IOHelper {
    /**
     * Checks whether file exists.
     * @param   file   File.
     * @return  true if file exists.
     */
    fun fileExists(file: File): Boolean {
        return file.exists()
    }

    /**
     * Provides a File instance.
     * @param   destinationPath   Absolute path of File desired.
     * @return  File for the given path.
     */
    fun getFile(destinationPath: String): File {
        // Only builds the path object; the file is not created or checked.
        return File(destinationPath)
    }
}
