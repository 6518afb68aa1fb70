/*
 * Builds PrivacyViewModel from the application, identity and patient the factory holds; requesting
 * any other class makes create throw IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

internal class PrivacyViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?
) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype, so asking for ViewModel itself yields a
        // PrivacyViewModel.
        return if (modelClass.isAssignableFrom(PrivacyViewModel::class.java)) {
            PrivacyViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
