/*
 * Builds an AppointmentsUpcomingViewModel from the stored application, identity and patient, so a
 * ViewModelProvider can create that model with constructor arguments.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class AppointmentsUpcomingViewModelFactory(
    val application: Application,
    val identity: Identity?,
    val patient: Patient?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes for the model's own class or any of its supertypes. Any other requested
        // class throws.
        if (modelClass.isAssignableFrom(AppointmentsUpcomingViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AppointmentsUpcomingViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
