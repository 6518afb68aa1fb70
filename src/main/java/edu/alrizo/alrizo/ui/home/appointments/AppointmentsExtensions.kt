/*
 * Builds the home screen's appointments card models from a list of appointments. The list-level
 * builders pick an in-progress appointment and a next appointment. Each chosen appointment is
 * copied into an AppointmentsAppointmentData whose when, who, where and check-in parts are filled
 * by the zone extensions below. Every builder mutates and returns the receiver it is called on, so
 * callers pass a fresh instance, and the list builders return null for an empty list.
 * getCheckInActionCellData derives the check-in cell separately: it first offers an arrival action
 * for general appointments starting today, and otherwise maps the check-in status and category to
 * a cell or to null.
 */
package edu.alrizo.alrizo.ui.home.appointments

import androidx.annotation.VisibleForTesting

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.isToday
import edu.alrizo.alrizo.extension.numOfDaysDifference
import edu.alrizo.alrizo.ui.home.appointments.models.ActionButtonCellData
import edu.alrizo.alrizo.ui.home.appointments.models.ActionCellData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentAction
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentHeaderData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentsAppointmentData
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhenType
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhereType
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhoType
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Fills the receiver in place and returns it. The header and the action come from the caller; the
 * when, who, where and check-in parts are all derived from the appointment.
 */
fun AppointmentsAppointmentData.fromAppointmentData(
    appointment: Appointment,
    cellHeader: VarArgResourceString?,
    action: ActionCellData
): AppointmentsAppointmentData = this.apply {

    this.cellHeader = cellHeader
    whenType = HomeAppointmentsWhenType().fromAppointmentData(appointment)
    whoType = HomeAppointmentsWhoType().fromAppointmentData(appointment)
    // The where zone is set only for appointments that are not video, e-visit or telephone. For
    // those three kinds whereType keeps whatever value the receiver already held.
    if (!appointment.isVideoAppointment && !appointment.isEvisit() && !appointment.isTelephoneAppointment) {
        whereType = HomeAppointmentsWhereType().fromAppointmentData(appointment)
    }
    actionData = action
    checkInData = getCheckInActionCellData(appointment)
}

/**
 * Returns null for an empty list so no card is built; otherwise it fills the header, in-progress
 * and next slots from the same list. Either slot can still end up null when no appointment matches
 * its rule. Elements that are not Appointment are skipped by the finders but still counted by the
 * header.
 */
fun HomeAppointmentsItem.fromListOfAppointments(
    appointments: List<*>,
    isProxy: Boolean = false,
    patient: Patient?
): HomeAppointmentsItem? = when {
    appointments.isEmpty() -> null
    else -> this.apply {
        appointmentHeader = AppointmentHeaderData().fromListOfAppointments(appointments, patient, isProxy)
        // The two finders select disjoint appointments. In-progress takes only TBD video visits or
        // TBD e-visits, while next excludes all e-visits and TBD video visits, so one appointment
        // is never shown in both slots.
        inProgressAppointment = AppointmentsAppointmentData().forInProgressAppointment(appointments)
        nextAppointment = AppointmentsAppointmentData().forNextAppointment(appointments)
    }
}

/**
 * Pairs a count-based title with a fixed link whose action opens the full appointment list.
 */
fun AppointmentHeaderData.fromListOfAppointments(
    appointments: List<*>,
    patient: Patient?,
    isProxy: Boolean = false
): AppointmentHeaderData? = when {
    appointments.isEmpty() -> null
    else -> this.apply {
        upcomingHeader = getHeaderTitle(appointments, patient, isProxy)
        upcomingActionCell = ActionCellData(
            actionTitle = VarArgResourceString(
                stringId = R.string.home_appointments_all_appointments
            ),
            action = AppointmentAction.VIEW_APPOINTMENTS
        )
    }
}

fun HomeAppointmentsWhenType.fromAppointmentData(appointment: Appointment): HomeAppointmentsWhenType = this.apply {
    shortMonth = appointment.getWhenZoneShortMonth()
    day = appointment.getWhenZoneDay()
    title = appointment.getWhenZoneTitle()
    subTitle = appointment.getWhenZoneSubtitle()
}

fun HomeAppointmentsWhoType.fromAppointmentData(appointment: Appointment): HomeAppointmentsWhoType = this.apply {
    headline = appointment.getWhoZoneHeadline()
    subTitle1 = appointment.getWhoZoneSubTitle1()
    subTitle2 = appointment.getWhoZoneSubTitle2()
    imageURL = appointment.getWhoZoneImageUrl()
}

/**
 * The navigation action has no title; the coordinates are copied straight from the appointment
 * next to it.
 */
fun HomeAppointmentsWhereType.fromAppointmentData(appointment: Appointment): HomeAppointmentsWhereType = this.apply {
    location = appointment.getWhereZoneCopy()
    action = ActionCellData(actionTitle = null, action = AppointmentAction.NAV_TO_LOCATION)
    lat = appointment.latitude
    lon = appointment.longitude
}


/**
 * Returns the first Appointment in list order that is a TBD video visit or a TBD e-visit, skipping
 * elements of other types; later matches are ignored. Example: for [in-person, TBD video, TBD
 * e-visit] it returns the TBD video.
 */
fun List<*>.findInProgressAppointment(): Appointment? {
    for (appointment in this) {
        if (appointment is Appointment) {
            if ((appointment.isVideoAppointment && appointment.isTBD) || (appointment.isEvisit() && appointment.isTBD)) {
                return appointment
            }
        }
    }
    return null
}

/**
 * Returns the first Appointment that is either neither video nor e-visit (TBD or not), or a video
 * visit that is not an e-visit and not TBD. E-visits never qualify. Example: for [TBD video,
 * e-visit, in-person] it skips the first two and returns the in-person one.
 */
fun List<*>.findNextAppointment(): Appointment? {
    for (appointment in this) {
        if (appointment is Appointment) {
            if (!appointment.isVideoAppointment && !appointment.isEvisit()) {
                return appointment
            }
            if ((!appointment.isEvisit()) && (appointment.isVideoAppointment && !appointment.isTBD)) {
                return appointment
            }
        }
    }
    return null
}

/**
 * Turns the first in-progress appointment into a card headed as in progress, with an action that
 * opens its details. An empty list yields null rather than a half-filled receiver.
 */
fun AppointmentsAppointmentData.forInProgressAppointment(appointments: List<*>): AppointmentsAppointmentData? = when {
    appointments.isEmpty() -> null
    else -> {
        val inProgressAppointment = appointments.findInProgressAppointment()
        // Null when nothing is in progress, so no card is built.
        if (inProgressAppointment == null) null
        else {

            fromAppointmentData(inProgressAppointment, VarArgResourceString(
                stringId = R.string.home_appointments_in_progress
            ),ActionCellData(
                appointment = inProgressAppointment,
                actionTitle = VarArgResourceString(stringId = R.string.home_appointments_review_details),
                action = AppointmentAction.APPOINTMENT_DETAILS
            ))
        }
    }
}

/**
 * Same shape as the in-progress builder, but it uses the next-appointment finder, the
 * next-appointment header and the detail label for its action.
 */
@VisibleForTesting
fun AppointmentsAppointmentData.forNextAppointment(appointments: List<*>): AppointmentsAppointmentData? = when {
    appointments.isEmpty() -> null
    else -> {
        val appointment = appointments.findNextAppointment()
        // Null, as above, when no appointment qualifies as next.
        if (appointment == null) null
        else {
            fromAppointmentData(appointment, VarArgResourceString(
                stringId = R.string.home_appointments_next_appointment
            ), ActionCellData(appointment = appointment,
                actionTitle = VarArgResourceString(
                    stringId = R.string.cell_patient_appointment_card_view_alt_appointment_detail_label
                ),
                action = AppointmentAction.APPOINTMENT_DETAILS
            ))
        }
    }
}


/**
 * Chooses the check-in cell for one appointment in two stages: a same-day arrival check first,
 * then a mapping from check-in status. A null result means no check-in cell at all. Cells built
 * with only an action title carry no appointment or action, so they are text only.
 */
fun getCheckInActionCellData(appointment: Appointment): ActionButtonCellData? {

    // The arrival shortcut applies only to GENERAL appointments whose start date is today and
    // whose check-in allows user-initiated arrival. If any of these fails, including a missing
    // date or check-in, control falls through to the status mapping below.
    if (appointment.category == Appointment.Category.GENERAL) {
        appointment.dates?.utcStartDateTime?.let {
            if (it.isToday()) {
                if (appointment.checkIn?.isUserInitiatedArrivalAllowed == true) {
                    // Both branches return IM_HERE; only the title and button strings differ
                    // between a proxy-account appointment and the user's own.
                    return if (appointment.isForProxyAccount) ((ActionButtonCellData(
                        appointment = appointment,
                        actionTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_tap_im_here_action_title
                        ),
                        buttonTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_were_here_action
                        ),
                        action = AppointmentAction.IM_HERE
                    )))
                    else (ActionButtonCellData(
                        appointment = appointment,
                        actionTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_im_here_action_title
                        ),
                        buttonTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_im_here_action
                        ),
                        action = AppointmentAction.IM_HERE
                    ))
                }
            }
        }
    }
    // A missing check-in object also lands in the null branch, so the user sees the not-available
    // text rather than no cell.
    return when (appointment.checkIn?.statusCode) {

        null -> ActionButtonCellData(
            actionTitle = VarArgResourceString(
                stringId = R.string.appointment_card_action_zone_pre_check_in_not_available_description
            )
        )

        // NOT_OFFERED hides the check-in cell entirely.
        CheckIn.Status.NOT_OFFERED -> null

        CheckIn.Status.NOT_YET_AVAILABLE -> {
            // The day count from numOfDaysDifference is passed as text into the formatted
            // availability string.
            val numOfDays = appointment.checkIn?.dateAvailable?.let { numOfDaysDifference(date = it) }
            return ActionButtonCellData(
                actionTitle = VarArgResourceString(
                    stringId = R.string.appointment_card_action_zone_pre_check_in_available_in_days,
                    numOfDays.toString()
                )
            )
        }
        // Only a button is shown, which starts pre-check-in; there is no action title.
        CheckIn.Status.NOT_STARTED -> {
            ActionButtonCellData(
                appointment = appointment,
                action = AppointmentAction.PRE_CHECK_IN,
                buttonTitle = VarArgResourceString(
                    stringId = R.string.begin_pre_check_in
                )
            )
        }
        CheckIn.Status.IN_PROGRESS -> {
            // Both branches use PRE_CHECK_IN and the same not-complete title. E-visits get the
            // finish-request button text, and all others get the complete-pre-check-in text.
            if (appointment.isEvisit()) {
                ActionButtonCellData(
                    appointment = appointment,
                    action = AppointmentAction.PRE_CHECK_IN,
                    actionTitle = VarArgResourceString(
                        stringId = R.string.pre_check_in_not_complete
                    ),
                    buttonTitle = VarArgResourceString(
                        stringId = R.string.finish_request
                    )
                )
            } else {
                ActionButtonCellData(
                    appointment = appointment,
                    action = AppointmentAction.PRE_CHECK_IN,
                    actionTitle = VarArgResourceString(
                        stringId = R.string.pre_check_in_not_complete
                    ),
                    buttonTitle = VarArgResourceString(
                        stringId = R.string.complete_pre_check_in
                    )
                )
            }
        }
        // Once check-in is complete the cell depends on category. UNKNOWN and a null category show
        // no cell.
        CheckIn.Status.COMPLETED -> {

            when (appointment.category) {

                Appointment.Category.GENERAL -> {
                    ActionButtonCellData().apply {
                        // This branch still returns a non-null default cell, so callers get an
                        // object rather than null.
                        if (appointment.isEvisit() && appointment.hasGenericProvider()) {
                            // e-visits with a generic provider get an empty cell
                        } else {

                            actionTitle = VarArgResourceString(
                                stringId = R.string.appointment_card_action_zone_pre_check_in_finished
                            )
                            isComplete = true

                        }
                    }
                }
                Appointment.Category.VIDEO -> ActionButtonCellData().apply {
                    // Video cells are chosen in order. A TBD visit shows the in-line text with a
                    // VIDEO_VISIT action. Otherwise, when canJoinVideoAppointment is true, only
                    // the join button and the VIDEO_VISIT action are set. Otherwise the action is
                    // blocked, and the title shows the start day and time.
                    if (appointment.isTBD) {

                        this.appointment = appointment
                        actionTitle = VarArgResourceString(
                            stringId = R.string.fragment_appointment_alt_on_denand_video_you_are_in_line
                        )
                        buttonTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_join_disabled_action
                        )
                        action = AppointmentAction.VIDEO_VISIT
                    } else if (appointment.canJoinVideoAppointment()) {

                        this.appointment = appointment
                        buttonTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_join_disabled_action
                        )
                        action = AppointmentAction.VIDEO_VISIT
                    } else {
                        actionTitle = VarArgResourceString(
                            stringId = R.string.join_here_on,
                            appointment.getStartMonthDay(),
                            appointment.getStartTime()
                        )
                        buttonTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_join_disabled_action
                        )

                        // Only this not-yet-joinable case attaches an addendum cell marking
                        // pre-check-in as finished. It also leaves this.appointment unset.
                        action = AppointmentAction.BLOCKED_ACTION

                        addendumCell = ActionButtonCellData(
                            actionTitle = VarArgResourceString(
                                R.string.appointment_card_action_zone_pre_check_in_finished
                            ),
                            isComplete = true
                        )
                    }

                }
                Appointment.Category.TELEPHONE -> {
                    ActionButtonCellData(
                        actionTitle = VarArgResourceString(
                            stringId = R.string.appointment_card_action_zone_telephone_appointment_pre_check_in_completed_description
                        ),
                        isComplete = true
                    )
                }
                Appointment.Category.UNKNOWN -> {
                    null
                }
                null -> null

            }
        }
    }
}


/**
 * Picks singular or plural text from the list size alone, so non-Appointment elements count too,
 * and a size of zero would pick plural. Proxy headers also pass the patient's first name, with the
 * literal PROXY when the name is missing. Example: two appointments for a proxy with no first name
 * give the proxy plural string with the arguments PROXY and 2.
 */
fun getHeaderTitle(appointments: List<*>, patient: Patient?, isProxy: Boolean = false): VarArgResourceString =
    when (isProxy) {
        true -> VarArgResourceString(
            stringId = if (appointments.size == 1) R.string.home_appointments_proxy_header_singular else R.string.home_appointments_proxy_header_plural,
            strings = *arrayOf(patient?.name?.firstName ?: "PROXY", appointments.size)
        )
        else -> VarArgResourceString(
            stringId = if (appointments.size == 1) R.string.home_appointments_header_singular else R.string.home_appointments_header_plural,
            strings = *arrayOf(appointments.size)
        )
    }
