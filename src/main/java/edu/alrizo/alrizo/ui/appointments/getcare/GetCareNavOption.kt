/*
 * Holds one get-care option; optionID defaults to the secondary option's string id, or to the
 * phone-request string when that option is null.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class GetCareNavOption(
    val primaryOption: Boolean = true,
    val title: String = "",
    val message: String = "",
    val path: String?,
    val secondaryOption: VarArgResourceString?,
    val optionID: Int = secondaryOption?.stringId ?: R.string.request_appointments_by_phone,
    val sequenceId: Int = 0,
)
