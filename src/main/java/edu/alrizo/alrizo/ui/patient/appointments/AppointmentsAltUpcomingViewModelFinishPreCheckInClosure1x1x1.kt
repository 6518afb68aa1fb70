/*
 * EpicLibrary listener for AppointmentsAltUpcomingViewModel: failure shows the access-denied
 * dialog, and success flags the appointments to reload on resume.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.EpicLibrary

class AppointmentsAltUpcomingViewModelFinishPreCheckInClosure1x1x1(private val model: AppointmentsAltUpcomingViewModel) :
    EpicLibrary.EpicFunctionalityListener {
    override fun onFailure() {
        model.showAppDialog(BasePatientViewModel.epicAccessDeniedDialog)
    }

    override fun onSuccess() {
        super.onSuccess()
        model.shouldReloadAppointmentsOnResume = true
    }
}
