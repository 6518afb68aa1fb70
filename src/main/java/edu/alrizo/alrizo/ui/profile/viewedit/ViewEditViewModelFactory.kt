/*
 * Builds ViewEditViewModel instances with the application, identity and patient given to the
 * factory, so a ViewModelProvider can create that ViewModel with constructor arguments.
 */
package edu.alrizo.alrizo.ui.profile.viewedit

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class ViewEditViewModelFactory(
    private val application: Application,
    private val currentIdentity: Identity?,
    private val currentPatient: Patient?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that ViewEditViewModel can be assigned to gets a new instance
        // through an unchecked cast to T. Every other class throws IllegalArgumentException.
        return if (modelClass.isAssignableFrom(ViewEditViewModel::class.java)) {
            ViewEditViewModel(
                application = application,
                currentIdentity = currentIdentity,
                currentPatient = currentPatient
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
