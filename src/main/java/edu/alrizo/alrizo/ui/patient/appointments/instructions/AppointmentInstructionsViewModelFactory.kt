/*
 * Creates AppointmentInstructionsViewModel from the application, identity, patient and appointment
 * given to the factory, so a ViewModelProvider can build it with those arguments. Any other
 * requested class throws IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.patient.appointments.instructions

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

@Suppress("UNCHECKED_CAST")
class AppointmentInstructionsViewModelFactory (
    val application: Application,
    val identity: Identity?,
    val patient: Patient?,
    val appointment: Appointment
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also passes when a supertype such as ViewModel is requested.
        if (modelClass.isAssignableFrom(AppointmentInstructionsViewModel::class.java)) {
            return AppointmentInstructionsViewModel(application, identity, patient, appointment) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
