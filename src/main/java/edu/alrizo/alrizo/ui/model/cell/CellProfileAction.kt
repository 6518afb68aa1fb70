/*
 * Profile action cell: title, icon and action kind, with the primary colour as background and the
 * indicator shown by default.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class CellProfileAction(
    val title: VarArgResourceString,
    val action: ProfileAction,
    @DrawableRes val icon: Int,
    @ColorRes val backgroundColor: Int = R.color.colorPrimary,
    val showIndicator: Boolean = true
) {
    /**
     * Identifies which of the five profile actions the cell stands for.
     */
    enum class ProfileAction {
        SHARE,
        SETTINGS,
        FEEDBACK,
        HELP,
        SIGN_OUT
    }
}
