/*
 * Lets ViewModelProvider build an AppLinksViewModel from the application, identity and patient
 * held here.
 */
package edu.alrizo.alrizo.ui.applinks

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class AppLinksViewModelFactory(
    internal val application: Application,
    internal val identity: Identity?,
    internal val patient: Patient?
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for AppLinksViewModel or any supertype of it; any other class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(AppLinksViewModel::class.java)) {
            // The cast cannot be checked because T is erased, but the check above ensures the
            // instance fits modelClass.
            return AppLinksViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
