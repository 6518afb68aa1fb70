/*
 * Holds string resource ids for an instruction title and its description.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

data class CellAppointmentInstructions(
    @StringRes val title: Int,
    @StringRes val description: Int
)
