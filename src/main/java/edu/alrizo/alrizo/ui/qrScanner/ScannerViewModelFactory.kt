/*
 * Builds ScannerViewModel instances for a ViewModelProvider, passing along the application,
 * identity and patient given at construction, either of which may be null.
 */
package edu.alrizo.alrizo.ui.qrScanner

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class ScannerViewModelFactory(
        private val application: Application,
        private val identity: Identity?,
        private val patient: Patient?
) : ViewModelProvider.Factory  {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of ScannerViewModel; any other
        // class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(ScannerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ScannerViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
