/*
 * Builds RadiologyViewModel from the application, identity and patient given to it, for use with
 * ViewModelProvider.
 */
package edu.alrizo.alrizo.ui.patient.radiology

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class RadiologyViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class to which RadiologyViewModel cannot be assigned is rejected with
        // IllegalArgumentException.
        if (!modelClass.isAssignableFrom(RadiologyViewModel::class.java))
            throw IllegalArgumentException("Unknown ViewModel class")

       return  RadiologyViewModel(application, identity, patient) as T
    }
}
