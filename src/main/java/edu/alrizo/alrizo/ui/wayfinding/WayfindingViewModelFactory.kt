/*
 * Hands ViewModelProvider a WayfindingViewModel built from the application, identity and patient
 * held here; any other requested class throws IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.wayfinding

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class WayfindingViewModelFactory(
    val application: Application,
    val identity: Identity?,
    val patient: Patient?
    ) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel, and each gets a
        // WayfindingViewModel.
        if (modelClass.isAssignableFrom(WayfindingViewModel::class.java)) {
            return WayfindingViewModel(application, identity, patient) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
