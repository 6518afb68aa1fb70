/*
 * Builds AppointmentsPastViewModel with the application, identity, patient and legacy-mode flag
 * given to the factory.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 * Feature: Appointments
 * Purpose: AppointmentsPastViewModelFactory helps instantiate the ViewModel
 */
class AppointmentsPastViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?,
    private val legacyMode: Boolean = true
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also accepts a superclass of the view model, and the unchecked cast relies on
        // it. Any other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(AppointmentsPastViewModel::class.java)) {
            return AppointmentsPastViewModel(application, identity, patient, legacyMode) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
