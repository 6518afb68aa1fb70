/*
 * Carries the ordered list of option entries for an appointment. Each entry pairs its title, icon
 * and background color resources with an action constant that identifies what the option does.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class CellAppointmentOptionsZone(val options: List<Option>) {

    class Option(
        @StringRes val titleId: Int,
        @DrawableRes val iconId: Int,
        @ColorRes val backgroundColorId: Int,
        val action: Action
    ) {
        enum class Action {
            ADD_TO_CALENDAR,
            PATIENT_APPOINTMENT_GUIDE,
            CANCEL_OR_RESCHEDULE,
        }
    }
}
