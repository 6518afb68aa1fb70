/*
 * Builds one fixed sample of home appointments data and renders it through HomeAppointmentsCard
 * inside a Material 3 Surface. The sample fills the header, an active appointment and a next
 * appointment. The preview is held as a composable lambda in an internal object, so preview hosts
 * in the module can invoke it. Text such as months, days, names and times is literal strings, so
 * nothing is formatted or parsed from dates.
 */
package edu.alrizo.alrizo.ui.home.appointments

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.home.appointments.models.ActionButtonCellData
import edu.alrizo.alrizo.ui.home.appointments.models.ActionCellData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentAction
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentHeaderData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentsAppointmentData
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhenType
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhoType
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Sample content for previewing the home appointments card inside a surface.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object HomeAppointmentsComposablePreviews {
    val homeAppointmentsCardPreview: @Composable () -> Unit = {
        Surface {
            // The header title passes 10 as the single format argument to the plural header
            // string, while the other VarArgResourceString values pass empty arrays, meaning no
            // format arguments. Only the next appointment sets buttonCell and uses
            // APPOINTMENT_DETAILS, so the preview shows a cell both with and without a button. The
            // active appointment's action reuses the all-appointments title with
            // VIEW_APPOINTMENTS. The fourth HomeAppointmentsWhoType argument is given positionally
            // as null in both. onClickWithTag ignores both arguments, so taps do nothing here.
            HomeAppointmentsCard(
                homeAppointmentsItem = HomeAppointmentsItem(
                    header =
                        AppointmentHeaderData(
                            title = VarArgResourceString(R.string.home_appointments_header_plural, arrayOf(10)),
                            actionCell =
                                ActionCellData(
                                    actionTitle = VarArgResourceString(R.string.home_appointments_all_appointments, arrayOf()),
                                    appointmentAction = AppointmentAction.VIEW_APPOINTMENTS,
                                ),
                        ),
                    activeAppointment =
                        AppointmentsAppointmentData(
                            appointmentLabel = VarArgResourceString(R.string.home_appointments_in_progress, arrayOf()),
                            whenType =
                                HomeAppointmentsWhenType(
                                    month = "JUL",
                                    day = "12",
                                    title = "Express Care Online request",
                                    subtitle = "Submitted",
                                ),
                            whoType =
                                HomeAppointmentsWhoType(
                                    title = "Lakeside Health",
                                    subtitle = "Express Care Online",
                                    description = "8 a.m. - 7 p.m. CST, 7 days a week",
                                    null,
                                ),
                            actionCell =
                                ActionCellData(
                                    actionTitle = VarArgResourceString(R.string.home_appointments_all_appointments, arrayOf()),
                                    appointmentAction = AppointmentAction.VIEW_APPOINTMENTS,
                                ),
                        ),
                    nextAppointment =
                        AppointmentsAppointmentData(
                            appointmentLabel =
                                VarArgResourceString(R.string.home_appointments_next_appointment, arrayOf()),
                            whenType =
                                HomeAppointmentsWhenType(
                                    month = "AUG",
                                    day = "28",
                                    title = "Appointment (Video Visit)",
                                    subtitle = "Friday · 1:50 PM CDT",
                                ),
                            whoType =
                                HomeAppointmentsWhoType(
                                    title = "Dan Dee Lion, M.D.",
                                    subtitle = "Division of General Botanical Medicine in Springfield, Illinois",
                                    description = "with Dan Lion M.D.",
                                    null,
                                ),
                            actionCell =
                                ActionCellData(
                                    actionTitle = VarArgResourceString(R.string.home_appointments_review_details, arrayOf()),
                                    appointmentAction = AppointmentAction.APPOINTMENT_DETAILS,
                                ),
                            buttonCell =
                                ActionButtonCellData(
                                    actionTitle = VarArgResourceString(R.string.activity_patient_appointment, arrayOf()),
                                    actionButton = VarArgResourceString(R.string.cell_patient_appointment_check_in_begin_video_appointment_text, arrayOf()),
                                ),
                        )
                ),
                onClickWithTag = { _, _ -> }
            )
        }
    }
}
