/*
 * Describes a cell for an error or empty state: message, detail, icon, button text, an action kind
 * and a callback.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.DrawableRes
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Data-class equality also compares the action lambda, so instances with different callbacks are
 * unequal.
 */
data class CellErrorOrEmpty(
    val message: VarArgResourceString,
    val detail: VarArgResourceString,
    @DrawableRes val icon: Int,
    val actionText: VarArgResourceString,
    val actionType: Action,
    val action: () -> Unit = {},
) {
    enum class Action {
        RETRY,
        REQUEST_APPOINTMENT,
        CLOSE,
        NONE
    }

    enum class Type {
        NO_APPOINTMENT,
        ERROR,
        MINOR_PROXY_ERROR,
    }
}
