/*
 * Maps each section header Type to a fixed English name, separate from its localized string
 * resource. The JvmName annotation sets the Java class name that holds this extension.
 */
@file:JvmName("CellAppointmentsSectionHeaderKt")

package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader.Type
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader.Type.*

fun Type.convertTypeToString(): String = when(this){
    // This when is used as an expression, so it must cover every Type, and adding an enum entry
    // without a branch here will not compile.
    TODAY -> "Today"
    TOMORROW -> "Tomorrow"
    THIS_WEEK -> "This Week"
    NEXT_WEEK -> "Next Week"
    FUTURE -> "Future"
    YESTERDAY -> "Yesterday"
    LAST_WEEK -> "Last Week"
    OLDER -> "Older"
    MONDAY -> "Monday"
    TUESDAY -> "Tuesday"
    WEDNESDAY -> "Wednesday"
    THURSDAY -> "Thursday"
    FRIDAY -> "Friday"
    SATURDAY -> "Saturday"
    SUNDAY -> "Sunday"
    UNKNOWN -> "Unknown"
}
