package edu.alrizo.alrizo.ui.profile

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.ExistingUser

// Factory class to create a view model for profile
// @property application The application the view model will use
// @property identity The identity the view model will use
// @property patient The patient the view model will use
// @property existingUser The existing user, or null if no user exists
// @property isLegacy Whether the app is in legacy mode (the full list rather than the single MVP cell)
class ProfileViewModelFactory(private val application: Application,
                              private val identity: Identity?,
                              private val patient: Patient?,
                              private val existingUser: ExistingUser?,
                              private val isLegacy: Boolean = true) : ViewModelProvider.Factory {
    /**
     * Only ProfileViewModel or its supertypes are built. Any other class requested from this
     * factory throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfileViewModel::class.java)) {
            // The cast is unchecked, but the assignability check above guarantees ProfileViewModel
            // is a T.
            @Suppress("UNCHECKED_CAST")
            return ProfileViewModel(application, identity, patient, existingUser, isLegacy) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
