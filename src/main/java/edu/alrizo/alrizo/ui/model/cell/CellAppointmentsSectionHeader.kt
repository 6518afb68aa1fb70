/*
 * Holds the data for an appointments section header. Its Type names the time bucket or weekday
 * that the section groups. It also has optional description text, and text and background color
 * resources that default to the green accent and background colors. Each Type carries a string
 * resource id for its localized label.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.alrizo.patient.R

/**
 * Model for an Appointments section header.
 */
data class CellAppointmentsSectionHeader(
    val type : Type,
    val description: String? = null,
    @ColorRes val textColor: Int = R.color.colorGreenAccent,
    @ColorRes val backgroundColor: Int = R.color.colorBackground
) {
    enum class Type(@StringRes val value: Int) {
        TODAY(R.string.cell_appointments_section_header_type_today),
        TOMORROW(R.string.cell_appointments_section_header_type_tomorrow),
        THIS_WEEK(R.string.cell_appointments_section_header_type_this_week),
        NEXT_WEEK(R.string.cell_appointments_section_header_type_next_week),
        FUTURE(R.string.cell_appointments_section_header_type_future),
        YESTERDAY(R.string.cell_appointments_section_header_type_yesterday),
        LAST_WEEK(R.string.cell_appointments_section_header_type_last_week),
        OLDER(R.string.cell_appointments_section_header_type_older),
        MONDAY(R.string.cell_appointments_section_header_type_monday),
        TUESDAY(R.string.cell_appointments_section_header_type_tuesday),
        WEDNESDAY(R.string.cell_appointments_section_header_type_wednesday),
        THURSDAY(R.string.cell_appointments_section_header_type_thursday),
        FRIDAY(R.string.cell_appointments_section_header_type_friday),
        SATURDAY(R.string.cell_appointments_section_header_type_saturday),
        SUNDAY(R.string.cell_appointments_section_header_type_sunday),
        UNKNOWN(R.string.cell_appointments_section_header_type_unknown)
    }
}
