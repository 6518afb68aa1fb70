/*
 * Builds the display pieces of an appointment card from an Appointment: the action zone with its
 * button, the next-step zone, the section header type, location and description text, and the
 * provider photo URL. getCellActionZone is the entry point for action zones. It sends past, video,
 * telephone and other appointments to their own builders, which share two private helpers that map
 * the check-in status code to a button action and to a description. Most results are
 * VarArgResourceString values rather than resolved text; only appointmentLocation and
 * appointmentTypeWithDescription take a Context and return a String. Action zones test
 * utcStartDateTime, while the section-header functions test startDateTime.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.content.Context

import com.alrizo.patient.R

import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.extension.dayOfWeek
import edu.alrizo.alrizo.extension.isLastWeek
import edu.alrizo.alrizo.extension.isNextWeek
import edu.alrizo.alrizo.extension.isThisWeek
import edu.alrizo.alrizo.extension.isToday
import edu.alrizo.alrizo.extension.isTomorrow
import edu.alrizo.alrizo.extension.isYesterday
import edu.alrizo.alrizo.extension.numOfDaysDifference
import edu.alrizo.alrizo.extension.numOfDaysPreCheckIn
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone.Action.IM_HERE
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone.Action.WERE_HERE
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentNextStepZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader

import java.util.Calendar

/**
 * Only NOT_STARTED (BEGIN) and IN_PROGRESS (FINISH) give a tappable action, and the other three
 * listed statuses give NONE. A missing checkIn or any unlisted status gives null, and
 * getCellActionZone then drops any zone built with that null action.
 */
fun Appointment.getCheckInAction(): CellAppointmentActionZone.Action? {
    return when (this.checkIn?.statusCode) {
        CheckIn.Status.COMPLETED -> CellAppointmentActionZone.Action.NONE
        CheckIn.Status.NOT_STARTED -> CellAppointmentActionZone.Action.BEGIN
        CheckIn.Status.IN_PROGRESS -> CellAppointmentActionZone.Action.FINISH
        CheckIn.Status.NOT_OFFERED -> CellAppointmentActionZone.Action.NONE
        CheckIn.Status.NOT_YET_AVAILABLE -> CellAppointmentActionZone.Action.NONE
        else -> null
    }
}

/**
 * The branches are tested in order, so a TBD video appointment gets the fixed in-progress text
 * even when it has no provider id.
 */
fun Appointment.appointmentLocation(context: Context): String {
    if (this.isTBD && this.isVideoAppointment) {
        return context.getString(R.string.appointment_card_location_for_video_in_progress)
    } else if ((this.isVideoAppointment || this.isTelephoneAppointment) && this.provider?.id.isNullOrEmpty()) {
        // A video or phone visit without a provider id embeds the location name. A null name is
        // passed to getString as an empty string.
        return context.getString(R.string.appointment_card_location_for_video_or_telephone_appointment_without_provider, this.location?.name.orEmpty())
    } else {
        // Every other case shows the bare location name, or an empty string when the location or
        // its name is null.
        return this.location?.name.orEmpty()
    }
}

fun Appointment.appointmentTypeWithDescription(context: Context): String {
    // The provider id, not the provider name, decides the format. The full name may still be null
    // here and is passed to getString as is, unlike the location name, which is turned into an
    // empty string.
    return if (!this.provider?.id.isNullOrEmpty()) {
        context.getString(R.string.appointment_card_description_with_provider, this.type, this.provider?.name?.fullName)
    } else {
        // Without a provider id only the type is shown, or an empty string when the type is null.
        this.type.orEmpty()
    }
}

/**
 * The first branch wins when both hold: a same-day appointment that allows user-initiated arrival
 * always gets the arrival button, whatever the check-in status or checkStatus.
 */
fun Appointment.createGeneralActionZone(checkStatus: Boolean = true): CellAppointmentActionZone {
    if (this.dates?.utcStartDateTime?.isToday() == true && this.checkIn?.isUserInitiatedArrivalAllowed == true) {
        // A proxy account reports arrival for someone else, so it gets WERE_HERE, and its title
        // resource differs from the one used with IM_HERE.
        val action: CellAppointmentActionZone.Action = if (isForProxyAccount) WERE_HERE else IM_HERE
        val titleId = if (action == IM_HERE) R.string.appointment_card_action_zone_tap_im_here_action_title
                      else R.string.appointment_card_action_zone_im_here_action_title
        // The description is the empty-string resource, not null, so this zone passes the null
        // check in getCellActionZone. The positional 0, 2, true go to constructor parameters that
        // are not named here.
        return CellAppointmentActionZone(VarArgResourceString(titleId), VarArgResourceString(R.string.empty), action, 0, 2, true)
    } else if (this.dates?.utcStartDateTime?.isToday() == true) {
        // With checkStatus, a signed-in or checked-in patient gets a greeting card with a fixed
        // DETAILS action. A null from getCheckInAction therefore can't hide it.
        if (checkStatus) {
            return when (this.checkIn?.arrivalStatus) {
                CheckIn.ArrivalStatus.SIGNED_IN -> CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_hello_patient_signed_in_title), VarArgResourceString(R.string.appointment_card_action_zone_hello_patient_signed_in_description), CellAppointmentActionZone.Action.DETAILS)
                CheckIn.ArrivalStatus.CHECKED_IN -> CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_hello_patient_checked_in_title), VarArgResourceString(R.string.appointment_card_action_zone_hello_patient_checked_in_description), CellAppointmentActionZone.Action.DETAILS)
                else -> CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_general_appointment_appointment_is_today), this.getPreCheckInDescription(), this.getCheckInAction())
            }
        } else {
            // Without checkStatus the arrival state only changes the title. The pre-check-in
            // description and the status-based action are kept, so these zones can still be
            // dropped when the check-in status is unknown.
            return when (this.checkIn?.arrivalStatus) {
                CheckIn.ArrivalStatus.SIGNED_IN -> CellAppointmentActionZone(VarArgResourceString(R.string.cell_appointment_next_step_zone_signed_in_action_zone_title), this.getPreCheckInDescription(), this.getCheckInAction())
                CheckIn.ArrivalStatus.CHECKED_IN -> CellAppointmentActionZone(VarArgResourceString(R.string.cell_appointment_next_step_zone_checked_in_action_zone_title), this.getPreCheckInDescription(), this.getCheckInAction())
                else -> CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_general_appointment_appointment_is_today), this.getPreCheckInDescription(), this.getCheckInAction())
            }
        }
    } else if (this.dates?.utcStartDateTime?.isTomorrow() == true) {
        // Tomorrow's appointments use a fixed title, with the status-based description and action.
        return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_general_appointment_appointment_is_tomorrow), this.getPreCheckInDescription(), this.getCheckInAction())
    } else {
        // A missing date becomes -1, so it takes the same path as any negative day count.
        val numOfDays = this.dates?.utcStartDateTime?.numOfDaysDifference() ?: -1
        // A negative count gives a blank title through omit_var. Otherwise the count is formatted
        // in. For example, 5 gives the "in num of days" title with 5. In this branch the date is
        // non-null, so the "" fallback is not used.
        val title = if (numOfDays < 0) VarArgResourceString(R.string.omit_var, "") else VarArgResourceString(R.string.appointment_card_action_zone_general_appointment_appointment_in_num_of_days, (this.dates?.utcStartDateTime?.numOfDaysDifference() ?: ""))
        // The timer flag is set only in the negative-count case.
        return CellAppointmentActionZone(title, this.getPreCheckInDescription(), this.getCheckInAction(), shouldStartTimer = numOfDays < 0)
    }
}

fun Appointment.createTelephoneActionZone(): CellAppointmentActionZone {
    // A completed check-in gets its own description and the NONE action, which is non-null. A
    // completed telephone card is therefore never dropped by getCellActionZone.
    if (this.checkIn?.statusCode == CheckIn.Status.COMPLETED) {
        return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_telephone_appointment_title), VarArgResourceString(R.string.appointment_card_action_zone_telephone_appointment_pre_check_in_completed_description), CellAppointmentActionZone.Action.NONE)
    } else {
        return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_telephone_appointment_title), this.getPreCheckInDescription(), this.getCheckInAction())
    }
}

/**
 * Both checkStatus branches pick the same zone for TBD and joinable appointments. They differ only
 * in the zone for a completed check-in that can't join yet, and in the title used before check-in
 * is completed.
 */
fun Appointment.createVideoActionZone(checkStatus: Boolean): CellAppointmentActionZone {
    if (checkStatus) {
        if (this.checkIn?.statusCode == CheckIn.Status.COMPLETED) {
            // A TBD video appointment with a completed check-in shows the in-line text and stays
            // joinable without testing canJoinVideoAppointment.
            if (this.isTBD) {
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), VarArgResourceString(R.string.fragment_appointment_alt_on_denand_video_you_are_in_line), CellAppointmentActionZone.Action.JOIN_AVAILABLE)
            } else if (this.canJoinVideoAppointment()) {
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), VarArgResourceString(R.string.appointment_card_action_zone_join_available_action_description), CellAppointmentActionZone.Action.JOIN_AVAILABLE)
            } else {
                // The join-not-available description is filled with displayTime, or an empty
                // string when it is null.
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), VarArgResourceString(R.string.appointment_card_action_zone_join_not_available_action_description, this.displayTime.orEmpty()), CellAppointmentActionZone.Action.NONE)
            }
        } else {
            return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), this.getPreCheckInDescription(), this.getCheckInAction())
        }
    } else {
        if (this.checkIn?.statusCode == CheckIn.Status.COMPLETED) {
            if (this.isTBD) {
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), VarArgResourceString(R.string.fragment_appointment_alt_on_denand_video_you_are_in_line), CellAppointmentActionZone.Action.JOIN_AVAILABLE)
            } else if (this.canJoinVideoAppointment()) {
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title), VarArgResourceString(R.string.appointment_card_action_zone_join_available_action_description), CellAppointmentActionZone.Action.JOIN_AVAILABLE)
            } else {
                // Without checkStatus the same case uses the complete title, fills in
                // videoJoinDate instead of displayTime, and shows a disabled primary button with
                // the JOIN_DISABLED action.
                return CellAppointmentActionZone(VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_complete_title), VarArgResourceString(R.string.appointment_card_action_zone_join_not_available_action_description, this.videoJoinDate.orEmpty()), CellAppointmentActionZone.Action.JOIN_DISABLED, 0, 1, false, buttonStyle = CellAppointmentActionZone.ButtonStyle.PRIMARY_DISABLED)
            }
        } else {
            // The title comes from getVideoTitle, so an unfinished pre-check-in is called out in
            // the title.
            return CellAppointmentActionZone(this.getVideoTitle(), this.getPreCheckInDescription(), this.getCheckInAction())
        }
    }
}

/**
 * Covers the same status set as getCheckInAction. A missing or unlisted status gives null, which
 * lets getCellActionZone drop the zone.
 */
private fun Appointment.getPreCheckInDescription(): VarArgResourceString? {
    return when (this.checkIn?.statusCode) {
        CheckIn.Status.COMPLETED -> VarArgResourceString(R.string.appointment_card_action_zone_pre_check_in_finished)
        CheckIn.Status.NOT_STARTED -> VarArgResourceString(R.string.appointment_card_action_zone_pre_check_in_begin)
        CheckIn.Status.IN_PROGRESS -> VarArgResourceString(R.string.appointment_card_action_zone_pre_check_in_complete)
        CheckIn.Status.NOT_OFFERED -> VarArgResourceString(R.string.appointment_card_action_zone_pre_check_in_not_available_description)
        // The day count comes from numOfDaysPreCheckIn. It becomes an empty string when the date
        // is missing.
        CheckIn.Status.NOT_YET_AVAILABLE -> VarArgResourceString(R.string.appointment_card_action_zone_pre_check_in_available_in_days, (this.dates?.utcStartDateTime?.numOfDaysPreCheckIn() ?: ""))
        else -> null
    }
}

/**
 * NOT_STARTED and IN_PROGRESS get the incomplete title. Every other status, and a null checkIn,
 * gets the plain video title.
 */
private fun Appointment.getVideoTitle(): VarArgResourceString {
    return when (this.checkIn?.statusCode) {
        CheckIn.Status.NOT_STARTED,
        CheckIn.Status.IN_PROGRESS -> VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_incomplete_title)
        else -> VarArgResourceString(R.string.appointment_card_action_zone_video_appointment_title)
    }
}

/**
 * A fixed zone with a VIEW action, independent of any appointment data.
 */
fun getActionZoneCellForPastAppointment(): CellAppointmentActionZone {
    return CellAppointmentActionZone(VarArgResourceString(R.string.fragment_patient_past_appointment_action_zone_avs_action_title), VarArgResourceString(R.string.fragment_patient_past_appointment_action_zone_avs_action_description), CellAppointmentActionZone.Action.VIEW)
}

/**
 * Past is tested first, so a past video or telephone appointment always gets a past-appointment
 * zone and is never null. useAltAction picks the variant with only a title and an action.
 */
fun Appointment.getCellActionZone(checkStatus: Boolean = true, useAltAction: Boolean = false): CellAppointmentActionZone? {
    return if (this.isPastAppointment) {
        if (useAltAction){
            getAltActionZoneCellForPastAppointment()
        }else{
            getActionZoneCellForPastAppointment()
        }
    } else if (this.isVideoAppointment) {
        val video =  this.createVideoActionZone(checkStatus)
        // Video, telephone and general zones are hidden (null) when either the description or the
        // action is null. That happens when the check-in status is unknown and the chosen branch
        // used the shared helpers.
        if (video.description == null || video.action == null) null
        else video
    } else if (this.isTelephoneAppointment) {
        // Telephone zones ignore checkStatus.
        val phone =  this.createTelephoneActionZone()
        if (phone.description == null || phone.action == null) null
        else return phone
    } else {
        // checkStatus only changes the same-day branches of the general builder.
        val generate =  this.createGeneralActionZone(checkStatus)
        if (generate.description == null || generate.action == null) null
        else return generate
    }
}

fun Appointment.getCellActionZoneVideoDeviceTest(): CellAppointmentActionZone? {
    // Shown only when the device can be tested and the appointment is not TBD. The button is
    // primary once pre-check-in is COMPLETED and secondary otherwise, which includes a null
    // checkIn.
    return if (this.canTestDeviceVideo() && !this.isTBD) {
        CellAppointmentActionZone(VarArgResourceString(R.string.cell_appointment_video_test_device_zone_title), VarArgResourceString(R.string.cell_appointment_video_test_device_zone_description), CellAppointmentActionZone.Action.TEST_DEVICE, 0, 1, false, buttonStyle = if (this.checkIn?.statusCode == CheckIn.Status.COMPLETED) CellAppointmentActionZone.ButtonStyle.PRIMARY else CellAppointmentActionZone.ButtonStyle.SECONDARY)
    } else {
        null
    }
}

/**
 * Sets only a title and an action, so any other fields take the constructor defaults.
 */
fun getAltActionZoneCellForPastAppointment() =
        CellAppointmentActionZone(
                title = VarArgResourceString(R.string.fragment_patient_past_appointment_action_zone_avs_alt_action_title),
                action = CellAppointmentActionZone.Action.VIEW )

/**
 * Only signed-in and checked-in arrivals get a next-step zone. The instructions are wrapped in the
 * replace resource, and the description is null when there are no instructions. Only the signed-in
 * zone passes the extra true.
 */
fun Appointment.getCellNextStepZone(): CellAppointmentNextStepZone? {
    return when (this.checkIn?.arrivalStatus) {
        CheckIn.ArrivalStatus.SIGNED_IN -> CellAppointmentNextStepZone(R.drawable.alrizo_universal_general_icon_info, R.color.colorPrimary, VarArgResourceString(R.string.cell_appointment_next_step_zone_signed_in_title), this.checkIn?.nextStepInstructions?.let { VarArgResourceString(R.string.replace, it) }, true)
        CheckIn.ArrivalStatus.CHECKED_IN -> CellAppointmentNextStepZone(R.drawable.alrizo_universal_general_button_checkbox_checked, R.color.colorGreenAccent, VarArgResourceString(R.string.cell_appointment_next_step_zone_checked_in_title), this.checkIn?.nextStepInstructions?.let { VarArgResourceString(R.string.replace, it) })
        else -> null
    }
}

/**
 * Ordered from narrowest to widest, so an appointment that is today and also this week is filed
 * under TODAY. A missing date falls through to FUTURE.
 */
fun Appointment.getDatePartition(): CellAppointmentsSectionHeader.Type {
    return when{
        this.dates?.startDateTime?.isToday() == true -> CellAppointmentsSectionHeader.Type.TODAY
        this.dates?.startDateTime?.isTomorrow() == true -> CellAppointmentsSectionHeader.Type.TOMORROW
        this.dates?.startDateTime?.isThisWeek() == true -> CellAppointmentsSectionHeader.Type.THIS_WEEK
        this.dates?.startDateTime?.isNextWeek() == true -> CellAppointmentsSectionHeader.Type.NEXT_WEEK
        else -> CellAppointmentsSectionHeader.Type.FUTURE
    }
}

/**
 * Today and yesterday are tested before the weekday split. The rest of this week is labelled by
 * weekday, compared against Calendar's day constants. A value outside them gives UNKNOWN.
 */
fun Appointment.getPastDatePartition(): CellAppointmentsSectionHeader.Type {
    return when {
        this.dates?.startDateTime?.isToday() == true -> CellAppointmentsSectionHeader.Type.TODAY
        this.dates?.startDateTime?.isYesterday() == true -> CellAppointmentsSectionHeader.Type.YESTERDAY
        this.dates?.startDateTime?.isThisWeek() == true -> {
            when (this.dates?.startDateTime?.dayOfWeek()) {
                Calendar.SUNDAY -> CellAppointmentsSectionHeader.Type.SUNDAY
                Calendar.MONDAY -> CellAppointmentsSectionHeader.Type.MONDAY
                Calendar.TUESDAY -> CellAppointmentsSectionHeader.Type.TUESDAY
                Calendar.WEDNESDAY -> CellAppointmentsSectionHeader.Type.WEDNESDAY
                Calendar.THURSDAY -> CellAppointmentsSectionHeader.Type.THURSDAY
                Calendar.FRIDAY -> CellAppointmentsSectionHeader.Type.FRIDAY
                Calendar.SATURDAY -> CellAppointmentsSectionHeader.Type.SATURDAY
                else -> CellAppointmentsSectionHeader.Type.UNKNOWN
            }
        }
        // A missing date matches no test and ends as OLDER.
        this.dates?.startDateTime?.isLastWeek() == true -> CellAppointmentsSectionHeader.Type.LAST_WEEK
        else -> CellAppointmentsSectionHeader.Type.OLDER
    }
}

/**
 * Both ids are passed in order and nulls are dropped. For example, a null provider id with
 * providerId "42" passes just ["42"], and two nulls pass an empty list.
 */
fun Appointment.getProviderImageUrl(providerId: String?): String {
    return Urls.McAppUrl.get(Urls.McAppUrl.STAFF_PHOTO, listOfNotNull(this.provider?.id, providerId))
}
