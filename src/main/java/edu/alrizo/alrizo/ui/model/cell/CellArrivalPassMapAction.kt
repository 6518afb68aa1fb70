/*
 * Wraps one Action, whose textId holds a string resource ID; GET_DIRECTIONS is the only constant.
 */
package edu.alrizo.alrizo.ui.model.cell

import com.alrizo.patient.R

class CellArrivalPassMapAction(
        val action: Action
) {
    enum class Action(val textId: Int) {
        GET_DIRECTIONS(R.string.fragment_patient_appointment_arrival_pass_map_action_get_directions)
    }
}
