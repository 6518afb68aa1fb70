/*
 * Handles the outcome of an Epic pre-check-in for an AppointmentViewModel: either outcome clears
 * its shouldLaunchEpicPreCheckIn flag, success also sets it to reload the appointment on resume,
 * and failure shows the access-denied dialog.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.EpicLibrary

class AppointmentViewModelFinishPreCheckInClosure1x1x1(private val viewModel: AppointmentViewModel) :
        EpicLibrary.EpicFunctionalityListener {
    override fun onSuccess() {
        super.onSuccess()
        viewModel.run {
            shouldLaunchEpicPreCheckIn = false
            shouldReloadAppointmentOnResume = true
        }
    }

    override fun onFailure() {
        viewModel.run {
            showAppDialog(BasePatientViewModel.epicAccessDeniedDialog)
            shouldLaunchEpicPreCheckIn = false
        }
    }
}
