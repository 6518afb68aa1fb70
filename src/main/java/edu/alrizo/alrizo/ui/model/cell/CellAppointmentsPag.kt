package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.DrawableRes
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Model for the appointments Pag cell.
 */
data class CellAppointmentsPag(
    val title: VarArgResourceString? = null,
    val detail: VarArgResourceString? = null,
    @DrawableRes val icon: Int? = null,
    var isDisabled: Boolean
)
