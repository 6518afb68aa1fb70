/*
 * Lets ViewModelProvider build a CancelAppointmentViewModel from the application, the optional
 * identity and patient, and the appointment being cancelled.
 */
package edu.alrizo.alrizo.ui.patient.appointments.cancel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 * ViewModel factory required to initialize CancelAppointmentViewModel with the appointment being
 * cancelled.
 */
class CancelAppointmentViewModelFactory(private val application: Application, private val identity: Identity?, private val patient: Patient?, private val appointment: Appointment) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel, which gets a
        // CancelAppointmentViewModel too. Any unrelated class throws.
        if (modelClass.isAssignableFrom(CancelAppointmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CancelAppointmentViewModel(application, identity, patient, appointment) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
