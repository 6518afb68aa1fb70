package com.dorvofen.location.provider_managed.internal.io

import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * Reads bundle files as UTF-8 text and turns every failure into a null result.
 */
internal class BuildingBundleFileReader {

    val TAG = BuildingBundleFileReader::class.java.simpleName


    /**
     * Reads the contents of the stream and returns it as a string
     * @param   inputStream   Stream to read.
     * @return  String representation of provided stream.
     */
    @Throws(IOException::class)
    private fun readFile(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
        try {
            val builder = StringBuilder();
            // Line breaks are dropped, so lines are joined with no separator; "a\nb" becomes "ab".
            var lineString = reader.readLine()
            while (lineString != null) {
                builder.append(lineString)
                lineString = reader.readLine()
            }
            return builder.toString()
        } finally {
            // failures while closing are ignored
            runCatching { reader.close() }
        }
    }


    /**
     * Reads the contents of file and returns it as a string.
     * @param   file   File to read.
     * @return  String representation of provided file.
     */
    fun read(file: File): String? {

        // A missing file returns null without logging, and a read failure returns null after
        // logging, so callers cannot tell the two apart.
        if (file.exists()) {
            try {
                return readFile(FileInputStream(file))
            } catch (e: Exception) {
                Log.e(TAG, "Failed to read contents of file.", e)
            }
        }
        return null
    }


}
