/*
 * Describes the change-appointment screen as one of four sealed subtypes that carry the same
 * fields and differ only in type. ChangeAppointmentViewModel builds exactly one of them from the
 * appointment's reschedule and cancel flags. It then switches on the subtype to decide whether
 * each button acts online or opens the call dialog. The nullable fields mark what a state lacks: a
 * null button icon means that action is online, and a phone icon means it needs a call.
 * RescheduleAndCancelByCalling gets no cancel title because its single button covers both actions.
 */
package edu.alrizo.alrizo.ui.patient.appointments.change

import androidx.annotation.DrawableRes

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Every subtype forwards its eight arguments unchanged, so this base class holds all the data.
 * Adding a subtype means extending the when expressions in ChangeAppointmentViewModel, which name
 * each subtype.
 */
sealed class ChangeAppointmentViewState(
        @DrawableRes val icon: Int,
        val title: VarArgResourceString,
        val description: VarArgResourceString,
        val changeButtonTitle: VarArgResourceString,
        @DrawableRes val changeButtonIcon: Int?,
        val cancelButtonTitle: VarArgResourceString?,
        @DrawableRes val cancelButtonIcon: Int?,
        val cancelNumber: String?
) {
    /**
     * phoneNumberToCall is stored as cancelNumber. The view model fills it with the scheduling
     * number in every state, including this fully online one.
     */
    class RescheduleAndCancelOnline(@DrawableRes icon: Int,
                                    title: VarArgResourceString,
                                    description: VarArgResourceString,
                                    changeButtonTitle: VarArgResourceString,
                                    @DrawableRes changeButtonIcon: Int?,
                                    cancelButtonTitle: VarArgResourceString?,
                                    @DrawableRes cancelButtonIcon: Int?,
                                    phoneNumberToCall: String?) :
            ChangeAppointmentViewState(icon, title, description, changeButtonTitle, changeButtonIcon, cancelButtonTitle, cancelButtonIcon, phoneNumberToCall)

    /**
     * Here cancelButtonIcon is the phone icon while changeButtonIcon is null, the mirror of
     * RescheduleByCallingCancelOnline.
     */
    class RescheduleOnlineCancelByCalling(@DrawableRes icon: Int,
                                          title: VarArgResourceString,
                                          description: VarArgResourceString, changeButtonTitle: VarArgResourceString,
                                          @DrawableRes changeButtonIcon: Int?,
                                          cancelButtonTitle: VarArgResourceString?,
                                          @DrawableRes cancelButtonIcon: Int?,
                                          phoneNumberToCall: String?) :
            ChangeAppointmentViewState(icon, title, description, changeButtonTitle, changeButtonIcon, cancelButtonTitle, cancelButtonIcon, phoneNumberToCall)

    class RescheduleByCallingCancelOnline(@DrawableRes icon: Int,
                                          title: VarArgResourceString,
                                          description: VarArgResourceString,
                                          changeButtonTitle: VarArgResourceString,
                                          @DrawableRes changeButtonIcon: Int?,
                                          cancelButtonTitle: VarArgResourceString?,
                                          @DrawableRes cancelButtonIcon: Int?,
                                          phoneNumberToCall: String?) :
            ChangeAppointmentViewState(icon, title, description, changeButtonTitle, changeButtonIcon, cancelButtonTitle, cancelButtonIcon, phoneNumberToCall)

    class RescheduleAndCancelByCalling(@DrawableRes icon: Int,
                                       title: VarArgResourceString,
                                       description: VarArgResourceString,
                                       changeButtonTitle: VarArgResourceString,
                                       @DrawableRes changeButtonIcon: Int?,
                                       cancelButtonTitle: VarArgResourceString?,
                                       @DrawableRes cancelButtonIcon: Int?,
                                       phoneNumberToCall: String?) :
            ChangeAppointmentViewState(icon, title, description, changeButtonTitle, changeButtonIcon, cancelButtonTitle, cancelButtonIcon, phoneNumberToCall)
}
