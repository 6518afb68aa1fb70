/*
 * Gives ViewModelProvider a CheckSymptomsViewModel built from the application, identity and
 * patient passed to this factory.
 */
package edu.alrizo.alrizo.ui.patient.checksymptoms

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class CheckSymptomsViewModelFactory(val application: Application, val identity: Identity?, val patient: Patient?) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that CheckSymptomsViewModel can be assigned to passes; anything else throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(CheckSymptomsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CheckSymptomsViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
