/*
 * Builds an AppointmentViewModel from the application, identity, patient, appointment and
 * pre-check-in flag held by this factory, so a ViewModelProvider can create it with those
 * constructor arguments.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 * identity and patient may be null, the appointment may not, and shouldLaunchPreCheckIn is false
 * unless the caller sets it.
 */
class AppointmentViewModelFactory(
        val application: Application,
        val identity: Identity?,
        val patient: Patient?,
        val appointment: Appointment,
        val shouldLaunchPreCheckIn: Boolean = false
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts AppointmentViewModel or any supertype of it, so the unchecked
        // cast to T holds; any other requested class reaches the exception.
        if (modelClass.isAssignableFrom(AppointmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AppointmentViewModel(
                    application,
                    identity,
                    patient,
                    appointment,
                    shouldLaunchPreCheckIn
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
