/*
 * Holds the display settings for an appointment card's action zone: a title, an optional
 * description, an optional action whose label comes from a string resource, and the button's look.
 * Equality and hashing use only the display fields, so two zones that differ only in their timer
 * settings or the lessThanOneDayOut flag compare equal.
 */
package edu.alrizo.alrizo.ui.model.cell

import android.text.format.DateUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString

class CellAppointmentActionZone(
    val title: VarArgResourceString,
    val description: VarArgResourceString? = null,
    val action: Action? = null,
    @DrawableRes val buttonIcon: Int = 0,
    val titleLines: Int = 1,
    val titleCentered: Boolean = false,
    val buttonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    val shouldStartTimer: Boolean = false,
    var timerLength: Long = DateUtils.MINUTE_IN_MILLIS * 3,
    var lessThanOneDayOut: Boolean = false
) {
    /**
     * Compares title, description, action, buttonIcon, titleLines, titleCentered and buttonStyle.
     * It leaves out shouldStartTimer, timerLength and lessThanOneDayOut, so changing the two var
     * fields never changes equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CellAppointmentActionZone
        if (title != other.title) return false
        if (description != other.description) return false
        if (action != other.action) return false
        if (buttonIcon != other.buttonIcon) return false
        if (titleLines != other.titleLines) return false
        if (titleCentered != other.titleCentered) return false
        if (buttonStyle != other.buttonStyle) return false
        return true
    }

    /**
     * Hashes the same seven fields as equals using the multiply-by-31 pattern, with a null
     * description or action adding 0, so equal zones always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + buttonIcon
        result = 31 * result + titleLines
        result = 31 * result + titleCentered.hashCode()
        result = 31 * result + buttonStyle.hashCode()
        return result
    }

    /**
     * Returns true for PRIMARY and PRIMARY_DISABLED and false only for SECONDARY, so the default
     * style gives true.
     */
    fun shouldUsePrimaryButtonStyle(): Boolean =
        (buttonStyle == ButtonStyle.PRIMARY || buttonStyle == ButtonStyle.PRIMARY_DISABLED)

    /**
     * Each action carries the string resource id used as its button label.
     */
    enum class Action(@StringRes val textId: Int) {
        IM_HERE(R.string.appointment_card_action_zone_im_here_action),
        WERE_HERE(R.string.appointment_card_action_zone_were_here_action),
        FINISH(R.string.appointment_card_action_zone_finish_action),
        VIEW(R.string.appointment_card_action_zone_view_action),
        BEGIN(R.string.appointment_card_action_zone_begin_action),
        JOIN_AVAILABLE(R.string.appointment_card_action_zone_join_available_action),
        JOIN_NOT_AVAILABLE(R.string.appointment_card_action_zone_join_not_available_action),
        JOIN_DISABLED(R.string.appointment_card_action_zone_join_disabled_action),
        DETAILS(R.string.appointment_card_action_zone_details_action),
        TEST_DEVICE(R.string.appointment_card_action_zone_test_device_action),
        NONE(R.string.empty)
    }

    enum class ButtonStyle {
        PRIMARY,
        PRIMARY_DISABLED,
        SECONDARY
    }
}
