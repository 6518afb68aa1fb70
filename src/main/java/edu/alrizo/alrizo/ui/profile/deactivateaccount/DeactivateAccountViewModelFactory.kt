/*
 * Builds the deactivate-account view model for a ViewModelProvider, passing it the application and
 * this factory's identity and patient, either of which may be null.
 */
package edu.alrizo.alrizo.ui.profile.deactivateaccount

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class DeactivateAccountViewModelFactory(val application: Application, val currentIdentity : Identity?, val currentPatient: Patient?): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom also accepts a request for a supertype of DeactivateAccountViewModel,
        // and the unchecked cast hands the instance back as T.
        return if (modelClass.isAssignableFrom(DeactivateAccountViewModel::class.java)) {
            DeactivateAccountViewModel(application, currentIdentity, currentPatient) as T
        } else throw IllegalArgumentException("Unknown ViewModel class")
    }

}
