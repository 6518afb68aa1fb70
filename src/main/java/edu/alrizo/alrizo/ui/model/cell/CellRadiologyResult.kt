package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.RadiologyExam
import java.text.DateFormat

/**
 * One radiology exam in the results list: its name, ordering provider and document date as shown,
 * with the exam that a tap opens.
 */
data class CellRadiologyResult(val radiologyExam: RadiologyExam) {
    val documentName: String
        get() = radiologyExam.name ?: ""

    val providerName: String
        get() = radiologyExam.provider?.name?.fullName ?: ""

    val documentDisplayDate: String
        get() = radiologyExam.documentDate?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) } ?: ""
}
