/*
 * Builds an ArrivalPassViewModel for ViewModelProvider, passing in the application, the possibly
 * null identity and patient, and the appointment given to this factory.
 */
package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 * A factory to be used to provide arguments to the [ArrivalPassViewModel] when it's instantiated
 */

class ArrivalPassViewModelFactory(
        private val application: Application,
        private val currentIdentity: Identity?,
        private val currentPatient: Patient?,
        private val appointment: Appointment) : ViewModelProvider.Factory {

    /**
     * Casting to T holds because the check below accepts only ArrivalPassViewModel or one of its
     * supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
            if (modelClass.isAssignableFrom(ArrivalPassViewModel::class.java)) {
                ArrivalPassViewModel(application, currentIdentity, currentPatient, appointment) as T
            } else {
                // Any other requested class fails here.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
}
