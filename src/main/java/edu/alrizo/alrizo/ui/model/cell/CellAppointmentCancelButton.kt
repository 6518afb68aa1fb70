/*
 * Holds a cancel button's label resource id and its enabled state.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.StringRes

data class CellAppointmentCancelButton(
    @StringRes val buttonTextId: Int,
    val isEnabled: Boolean
)
