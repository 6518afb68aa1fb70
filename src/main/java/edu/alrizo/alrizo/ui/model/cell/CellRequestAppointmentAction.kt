package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.DrawableRes
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * A link at the foot of the request-appointment screen: a line of text, the link's text and icon,
 * and what it opens.
 */
data class CellRequestAppointmentAction(
    val message: VarArgResourceString,
    val actionText: VarArgResourceString,
    @DrawableRes val icon: Int,
    val action: RequestAction,
) {
    enum class RequestAction {
        FAQ,
        SHARE
    }
}
