/*
 * Creates RequestAppointmentViewModel with the application, identity and patient it was
 * constructed with, for use by ViewModelProvider.
 */
package edu.alrizo.alrizo.ui.request

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

@Suppress("UNCHECKED_CAST")
class RequestAppointmentViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only requests for RequestAppointmentViewModel or one of its supertypes get an instance,
        // which keeps the unchecked cast sound; any other class throws.
        if (modelClass.isAssignableFrom(RequestAppointmentViewModel::class.java)) {
            return RequestAppointmentViewModel(
                application,
                identity,
                patient
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
