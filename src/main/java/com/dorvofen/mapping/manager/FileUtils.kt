package com.dorvofen.mapping.manager

import android.util.Log
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

/**
 * Stateless helpers; every public method catches or logs its own failures except deleteRecursive,
 * which only logs.
 */
internal object FileUtils {

    @JvmField
    val TAG: String = FileUtils::class.java.simpleName

    /**
     * Recursively deletes all files and folders passed along. Directories can be removed as well as
     * single files.
     *
     * @param fileOrDirectory The [File] that represents either a single file, or directory.
     */
    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        // Children go first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory) {
            // listFiles returns null on an I/O error or if the path stops being a directory, so
            // that case skips straight to the delete attempt.
            fileOrDirectory.listFiles()?.forEach {
                deleteRecursive(it)
            }
        }

        // A failed delete is only logged, so the caller cannot tell a partly removed tree from a
        // clean removal.
        if (!fileOrDirectory.delete()) {
            Log.d(TAG, "Failed to delete directory: ${fileOrDirectory.name}.")
        }
    }

    /**
     * Reads the content of a file from an [InputStream] and returns a [String] of the associated contents.
     *
     * @param inputStream Byte array [InputStream] of the file contents.
     *
     * @return [String] of the file contents.
     */
    @Throws(IOException::class)
    private fun readFile(inputStream: InputStream): String {
        // readLine drops line terminators, so "a\nb\n" comes back as "ab"; callers get the lines
        // joined with no separators.
        val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
        try {
            val stringBuilder = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = reader.readLine()
            }

            return stringBuilder.toString()
        } finally {
            // Failures while closing are ignored.
            runCatching { reader.close() }
        }
    }


    /**
     * Reads the contents of a file as a string based on the absolute path of where the file is located.
     *
     * @param absolutePath [String] of the absolute path to the file to read.
     *
     * @return [String] of the file contents, or null if the file does not exist.
     */
    @JvmStatic
    fun stringFromFile(absolutePath: String): String? {
        val inFile = File(absolutePath)
        var fileContent: String? = null

        // A missing file and a read failure both yield null, so callers cannot tell them apart.
        if (!inFile.exists()) {
            return fileContent
        }

        try {
            // The stream is closed by readFile's finally block, which closes the reader wrapping
            // it.
            val inputStream = FileInputStream(inFile)
            fileContent = readFile(inputStream)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read contents of file.", e)
        }
        return fileContent
    }

    /**
     * Copies a file to the destination path of a file.
     *
     * @param src [InputStream] for the source file.
     * @param dest [File] representing the destination the file to copy contents to.
     *
     * @return true is successful false otherwise.
     */
    fun copyFile(src: InputStream, dest: File): Boolean {
        var source: BufferedSource? = null
        var sink: BufferedSink? = null
        return try {
            // Throws for a bare file name with no parent; the catch below turns that into false.
            val parent = requireNotNull(dest.parentFile)
            if (!parent.exists() && !parent.mkdirs()) {
                return false
            }

            // An existing file is removed first; if this delete fails, sink() still truncates it
            // when opened.
            if (dest.exists()) {
                dest.delete()
            }

            source = src.source().buffer()
            sink = dest.sink().buffer()

            // 1 KiB chunks: a 2,500 byte source takes three reads (1024, 1024, 452) before read
            // returns -1.
            val bufferSize = 1024 // bytes.
            val buffer = ByteArray(bufferSize)
            var bytesRead: Int
            // read may return fewer bytes than the buffer holds, so only bytesRead bytes are
            // written each pass.
            while ((source.read(buffer).also { bytesRead = it }) != -1) {
                sink.write(buffer, 0, bytesRead)
            }
            sink.flush()
            true
        } catch (e: Exception) {
            false
        } finally {
            // Failures while closing are ignored.
            source?.let { runCatching { it.close() } }
            // src is closed here through source, so the caller's InputStream is closed on every
            // path once source is created.
            sink?.let { runCatching { it.close() } }
        }
    }

    /**
     * Writes a string out to a file.
     *
     * @param contents [String] of the contents to write to the file.
     * @param dest [File] representing the destination the file to copy contents to.
     */
    fun writeToFile(contents: String, dest: File) {
        // Failures are only logged.
        try {
            if (dest.exists()) {
                dest.delete()
            }

            val outputStream = FileOutputStream(dest)
            val writer = OutputStreamWriter(outputStream, StandardCharsets.UTF_8)
            writer.use {
                it.write(contents)
                it.flush()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write contents to file.", e)
        }
    }
}
