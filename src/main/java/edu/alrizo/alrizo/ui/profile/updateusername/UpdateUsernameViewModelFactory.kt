/*
 * Builds UpdateUsernameViewModel instances for ViewModelProvider, handing each the application,
 * identity and patient given to this factory, either of the last two possibly null.
 */
package edu.alrizo.alrizo.ui.profile.updateusername

import android.app.Application

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

@StabilityInferred(parameters = 0)
class UpdateUsernameViewModelFactory(
        private val application: Application,
        private val identity: Identity?,
        private val patient: Patient?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class other than UpdateUsernameViewModel or one of its supertypes is
        // rejected with IllegalArgumentException.
        return if (modelClass.isAssignableFrom(UpdateUsernameViewModel::class.java)) {
            UpdateUsernameViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
