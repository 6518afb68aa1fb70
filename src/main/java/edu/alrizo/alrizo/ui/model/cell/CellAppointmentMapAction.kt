/*
 * Holds the data for one action cell tied to an appointment's map. It records which action the
 * cell offers, whether it gets extra bottom padding (off by default) and whether the appointment
 * is an e-visit, which has no default and must be passed.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alrizo.patient.R

class CellAppointmentMapAction(
    val action: Action,
    val hasExtraBottomPadding: Boolean = false,
    val isEVisit: Boolean,
) {
    /**
     * Each constant carries its own label string and icon drawable, so the constant alone is
     * enough to render the cell.
     */
    enum class Action(@StringRes val textId: Int, @DrawableRes val iconId: Int) {
        GET_DIRECTIONS(
            R.string.fragment_patient_appointment_maps_zone_map_action_get_directions,
            R.drawable.alrizo_universal_general_icon_mappin
        ),

        COPY_ADDRESS(
            R.string.fragment_patient_appointment_maps_zone_map_action_copy_address,
            R.drawable.alrizo_universal_general_icon_copy
        );

    }
}
