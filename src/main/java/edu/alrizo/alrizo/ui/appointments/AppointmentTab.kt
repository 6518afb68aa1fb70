/*
 * Maps each appointments tab to its pager position, toggle button id and tracking string. findById
 * turns a checked button id back into a tab.
 */
package edu.alrizo.alrizo.ui.appointments

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.alrizo.patient.R

enum class AppointmentTab(val position: Int, @IdRes val id: Int, @StringRes val trackingId: Int = id) {
    UPCOMING_TAB(0, R.id.button1, R.string.toggle_group_upcoming),
    GET_CARE_TAB(1, R.id.button2, R.string.toggle_group_get_care),
    PAST_TAB(2, R.id.button3, R.string.toggle_group_past);

    companion object {
        fun findById(id: Int): AppointmentTab? {
            // Returns null for an id that no tab uses.
            return entries.firstOrNull { it.id == id }
        }
    }
}
