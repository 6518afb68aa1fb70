/*
 * Maps a RadiologyExam onto the Document model with dataType "Radiology", copying the date both as
 * is and as a display string, and leaving providerName null when the provider or its name is
 * missing.
 */
@file:JvmName("RadiologyExamKt")

package edu.alrizo.alrizo.data.model

import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.model.patient.Document

fun RadiologyExam.toOldDocument(): Document {
    return Document().apply {
        documentKey = this@toOldDocument.documentKey
        documentName = this@toOldDocument.name
        displayDate = DateTime.stringMailDateFromDate(this@toOldDocument.documentDate)
        documentDate = this@toOldDocument.documentDate
        providerName = this@toOldDocument.provider?.name?.fullName
        status = this@toOldDocument.status
        dataType = "Radiology"
    }
}
