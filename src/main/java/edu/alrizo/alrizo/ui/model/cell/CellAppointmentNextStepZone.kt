/*
 * Describes one next-step cell: an icon with a tint, a formatted title and an optional
 * description.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * The tint is a resolved color value, not a resource id. Rotation is off by default.
 */
data class CellAppointmentNextStepZone(
    @DrawableRes val iconId: Int,
    @ColorInt val iconTint: Int,
    val title: VarArgResourceString,
    val description: VarArgResourceString? = null,
    val shouldRotateIcon: Boolean = false
)
