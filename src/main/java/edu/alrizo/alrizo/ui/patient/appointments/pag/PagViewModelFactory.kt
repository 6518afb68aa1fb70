/*
 * Builds PagViewModel with the application, identity and patient given to the constructor, and
 * throws for any other requested class.
 */
package edu.alrizo.alrizo.ui.patient.appointments.pag

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class PagViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when modelClass is PagViewModel or one of its supertypes, so a request for such a
        // supertype also gets a PagViewModel.
        return if (modelClass.isAssignableFrom(PagViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            PagViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
