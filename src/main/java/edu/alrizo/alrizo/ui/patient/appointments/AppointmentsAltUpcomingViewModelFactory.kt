/*
 * Builds AppointmentsAltUpcomingViewModel with the application, identity, patient and proxy flag
 * it needs, because a ViewModelProvider cannot pass those constructor arguments by itself.
 * isProxyAccount defaults to true when the caller leaves it out.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class AppointmentsAltUpcomingViewModelFactory(val application: Application, val identity: Identity?, val patient: Patient?, private val isProxyAccount: Boolean = true) :
        ViewModelProvider.Factory {
    /**
     * The cast is unchecked, but the isAssignableFrom test guards it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(AppointmentsAltUpcomingViewModel::class.java) -> {
                AppointmentsAltUpcomingViewModel(application, identity, patient, isProxyAccount) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
