/*
 * Maps MIME type strings to a fixed set of PDF and office document formats, and looks up the type
 * the content resolver reports for a content URI.
 */
package com.brivitra.patientengagement.core.web

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.extensions.uri.isContentUri

enum class MimeType(val rawValue: String) {
    PDF("application/pdf"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    UNKNOWN("");

    companion object {
        fun fromString(value: String?): MimeType {
            if (value == null) return UNKNOWN

            // Matching is exact and case-sensitive, so any other string gives UNKNOWN.
            return entries.find { it.rawValue == value } ?: UNKNOWN
        }
        fun getMimeTypeStringFromContentUri(context: Context, uri: Uri): String? {
            // Other URI schemes return null without querying the resolver.
            if (!uri.isContentUri()) {
                return null
            }

            return context.contentResolver.getType(uri)
        }
    }
}
