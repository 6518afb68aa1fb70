package com.dorvofen.mapping.manager.internal.io

import android.content.Context
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

internal class ResourceReader {
    companion object {
        private val TAG = ResourceReader::class.java.simpleName
        private const val RESOURCE_TYPE = "raw"
        private const val BUFFER_SIZE = 8 * 1024
    }

    /**
     * @param context the Android context
     * @param fileName the file name to be obtained from resources
     *
     * @return the input stream for the file found in resources, null if no file with such name
     */
    fun getResourceAsStream(context: Context, fileName: String): InputStream? {
        var name = fileName
        // we need to strip the extension in order for resource to be found
        val dotIndex = name.indexOf(".", 0, true)
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex)
        }

        var inputStream: InputStream? = null
        val appResources = context.resources
        appResources?.let {
            // getIdentifier returns 0 when nothing matches, and the name is lowercased before
            // lookup.
            val resourceId: Int = it.getIdentifier(
                name.lowercase(),
                RESOURCE_TYPE,
                context.packageName
            )

            if (resourceId != 0) {
                // The caller owns the returned stream and must close it.
                inputStream = it.openRawResource(resourceId)
            } else {
                Log.d(TAG, "File $name not found in resources ")
            }
        }

        return inputStream
    }

    /**
     * Copies the stream into the file unless the file already exists.
     *
     * @return true if the file was written, false otherwise
     */
    fun saveResource(inputStream: InputStream, file: File): Boolean {
        // An existing file is never overwritten, and the call then reports false.
        if (file.exists()) {
            return false
        }

        return try {
            // use closes both streams on every path, including the caller's inputStream.
            BufferedInputStream(inputStream).use { bufferedInputStream ->
                BufferedOutputStream(FileOutputStream(file)).use { bufferedOutputStream ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var bytesRead = 0
                    // read returns -1 at end of stream, and only real byte counts are written.
                    while (bytesRead != -1) {
                        bytesRead = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)
                        if (bytesRead != -1) {
                            bufferedOutputStream.write(buffer, 0, bytesRead)
                        }
                    }
                    true
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "IOException while saving svg from resources ${e.message} ")
            file.delete()
            false
        } catch (e: Exception) {
            Log.w(TAG, "Error while saving svg from resources ${e.message} ")
            file.delete()
            false
        }
    }
}
