package edu.alrizo.alrizo.utility

import edu.alrizo.alrizo.data.model.CheckIn
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus
import epic.mychart.android.library.api.interfaces.listeners.IWPAppointmentArrivalCheckInListener

/**
 * Passes the portal's appointment-arrival check-in outcome to the app as a CheckIn.ArrivalStatus;
 * a check-in that ended in error leaves the patient not arrived.
 */
class AppointmentArrivalCheckInListener(
    private val onCheckInFinished: (CheckIn.ArrivalStatus) -> Unit,
    private val onCheckInCancelled: () -> Unit
) : IWPAppointmentArrivalCheckInListener {

    override fun didCancelCheckInWorkflow() {
        onCheckInCancelled()
    }

    override fun didFinishCheckInWorkflow(appointmentArrivalStatus: WPAPIAppointmentArrivalStatus?) {
        onCheckInFinished(
            when (appointmentArrivalStatus) {
                WPAPIAppointmentArrivalStatus.SIGNED_IN -> CheckIn.ArrivalStatus.SIGNED_IN
                WPAPIAppointmentArrivalStatus.CHECKED_IN -> CheckIn.ArrivalStatus.CHECKED_IN
                else -> CheckIn.ArrivalStatus.NOT_ARRIVED
            }
        )
    }
}
