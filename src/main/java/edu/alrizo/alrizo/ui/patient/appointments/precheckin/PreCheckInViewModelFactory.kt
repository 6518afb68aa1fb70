/*
 * Hands the application, the optional identity and patient, and the appointment given at
 * construction to each PreCheckInViewModel that the provider asks this factory to create.
 */
package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 * ViewModel factory required to initialize PreCheckInViewModel with member variables.
 *
 */
class PreCheckInViewModelFactory(private val application: Application, private val identity: Identity?, private val patient: Patient?, private val appointment: Appointment): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when PreCheckInViewModel or any supertype of it is requested, so the unchecked
        // cast below cannot fail.
        if (modelClass.isAssignableFrom(PreCheckInViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PreCheckInViewModel(application, identity, patient, appointment) as T
        }
        // Any other requested class fails here instead of returning a wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
