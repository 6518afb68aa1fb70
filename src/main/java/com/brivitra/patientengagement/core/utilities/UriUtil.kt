package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import kotlin.jvm.JvmStatic

object UriUtil {
    /**
     * Get the file extension of the posted media.
     *
     * @param context (Context)
     * @param mediaUri  Path to the media file (Uri).
     * @return The file extension, if it can be found.  Otherwise returns an empty string.
     */
    @JvmStatic
    fun getFileExtension(
        context: Context?,
        mediaUri: Uri?,
    ): String {
        // An empty string means "no extension" throughout this method.
        if (context == null || mediaUri == null) return ""

        // The cursor is closed by the use block below, so no other path may return before that
        // close.
        val cursor = getMediaCursor(mediaUri, context)
        var extension: String? = ""
        cursor?.use {
            val mimeTypeIndex = it.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            if (mimeTypeIndex >= 0 && it.count > 0) {
                // getExtensionFromMimeType returns null for unknown types, which the empty check
                // below also catches.
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(it.getString(mimeTypeIndex))
            }
            // If we didn't get the type, try to get the extension from the display name.
            if (StringUtils.isNullOrEmpty(extension)) {
                val index = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                if (index >= 0 && it.count > 0) {
                    val fileName: String? = it.getString(index)
                    if (!StringUtils.isNullOrEmpty(fileName)) {
                        val indexOfPeriod = fileName!!.lastIndexOf(".")
                        // A leading dot, as in ".hidden", or a trailing dot yields no extension.
                        if (indexOfPeriod > 0 && indexOfPeriod < fileName.length - 1) {
                            extension = fileName.substring(indexOfPeriod + 1)
                        }
                    }
                }
            }
            // When the query throws or returns null, the URI string itself is the only source of
            // the extension.
            it.close()
        }

        // If the attempt to get the extension failed, fall back to the extension in the URI.
        return StringUtils.usLowerCase(
            if (StringUtils.isNullOrEmpty(extension)) MimeTypeMap.getFileExtensionFromUrl(mediaUri.toString()) else extension
        ).trim()
    }

    /**
     * Queries the media columns of the given uri.
     *
     * @param uri (Uri) represents the corresponding media to the given ID.
     * @return a cursor moved to its first row if it's successful. Return null otherwise.
     */
    private fun getMediaCursor(
        uri: Uri?,
        context: Context,
    ): Cursor? {
        if (uri == null) {
            return null
        }

        try {
            val column =
                arrayOf(
                    MediaStore.MediaColumns.DATA,
                    BaseColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.TITLE,
                )
            // The cursor is moved to its first row so callers can read columns directly; on an
            // empty result the caller must check the count before reading.
            return context.contentResolver.query(uri, column, null, null, null)?.apply { moveToFirst() }
        } catch (e: IllegalArgumentException) {
            // Fall through to return null.
        }

        // IllegalArgumentException is raised for URIs or columns the provider does not support;
        // those cases fall through to null.
        return null
    }
}
