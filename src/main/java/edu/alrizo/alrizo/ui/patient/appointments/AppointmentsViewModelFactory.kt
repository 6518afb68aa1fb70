/*
 * Builds an AppointmentsViewModel from the stored application, identity and patient for a
 * ViewModelProvider. A request for any class that is neither this model nor one of its supertypes
 * throws IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class AppointmentsViewModelFactory(
    val application: Application,
    val identity: Identity?,
    val patient: Patient?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AppointmentsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AppointmentsViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
