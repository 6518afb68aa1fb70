/*
 * Lists document formats, with UNKNOWN as the catch-all; the empty companion allows companion
 * extensions.
 */
package com.brivitra.patientengagement.core.file

internal enum class FileType {
    PDF,
    DOCX,
    XLSX,
    PPTX,
    UNKNOWN;

    companion object
}
