/*
 * Opens a buffered Okio sink or a File for a path, so download code can replace file access in
 * tests.
 */
package com.dorvofen.mapping.manager.internal.io

import java.io.File

import okio.BufferedSink
import okio.buffer
import okio.sink

internal class IOHelper {

    fun getBufferedSink(destinationPath: String): BufferedSink {
        return File(destinationPath).sink().buffer()
    }

    fun getFile(destinationPath: String): File {
        return File(destinationPath)
    }
}
