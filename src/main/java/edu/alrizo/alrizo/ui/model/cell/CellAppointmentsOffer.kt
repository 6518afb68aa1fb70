/*
 * Describes the content of an appointments offer cell, which has localized title and detail text,
 * an icon, and two buttons. Each button pairs a label with an Action value that reports which
 * response was chosen. Button and text colors default to theme color resources unless overridden.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Model for an appointments offer cell.
 */
data class CellAppointmentsOffer(
    val title: VarArgResourceString,
    val detail: VarArgResourceString,
    @DrawableRes val icon: Int,
    val positiveActionText: VarArgResourceString,
    val positiveAction: Action,
    val negativeActionText: VarArgResourceString,
    val negativeAction: Action,
    @ColorRes val positiveActionTextColor: Int = R.color.colorOnPrimary,
    @ColorRes val positiveButtonColor: Int = R.color.colorPrimary,
    @ColorRes val negativeActionTextColor: Int = R.color.colorPrimary,
    @ColorRes val negativeActionButtonColor: Int = R.color.colorAppointmentTitleBarAccent
){
    /**
     * The cell only carries these values, and the code that receives an Action decides what it
     * does.
     */
    enum class Action {
        OPEN_SETTINGS,
        CHECK_OFFER,
        NO_THANKS_APPOINTMENT_UPDATE,
        NO_THANKS_LOCATION
    }
}
