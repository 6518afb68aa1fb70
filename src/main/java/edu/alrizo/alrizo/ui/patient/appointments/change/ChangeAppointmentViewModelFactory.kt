/*
 * Lets ViewModelProvider build a ChangeAppointmentViewModel with the application, identity,
 * patient and appointment it needs, which a no-argument constructor could not supply.
 */
package edu.alrizo.alrizo.ui.patient.appointments.change

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class ChangeAppointmentViewModelFactory(private val application: Application,
                                        private val identity: Identity?,
                                        private val patient: Patient?,
                                        private val appointment: Appointment) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts ChangeAppointmentViewModel or any supertype of it, so the cast
        // to T holds. Any other requested class throws.
        if (modelClass.isAssignableFrom(ChangeAppointmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChangeAppointmentViewModel(application, identity, patient, appointment) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
