/*
 * Builds HomeViewModel for a ViewModelProvider, passing in the application and the current
 * identity and patient, either of which may be null.
 */
package edu.alrizo.alrizo.ui.patient

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class HomeViewModelFactory(private val application: Application, private val currentIdentity: Identity?, private val currentPatient: Patient?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of HomeViewModel; any unrelated
        // class ends in the exception below.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(application, currentIdentity, currentPatient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
