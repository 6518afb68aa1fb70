/*
 * Handles the outcome of a pre-check-in call: failure shows the access-denied dialog, and success
 * flags the model to reload appointments the next time it resumes.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.EpicLibrary

class AppointmentsUpcomingViewModelFinishPreCheckInClosure1x1x1(
    private val model: AppointmentsUpcomingViewModel
) : EpicLibrary.EpicFunctionalityListener {
    override fun onFailure() {
        model.showAppDialog(BasePatientViewModel.epicAccessDeniedDialog)
    }

    override fun onSuccess() {
        super.onSuccess()

        model.shouldReloadAppointmentsOnResume = true
    }
}
