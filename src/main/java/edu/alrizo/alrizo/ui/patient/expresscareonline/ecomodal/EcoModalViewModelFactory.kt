/*
 * Builds EcoModalViewModel for a ViewModelProvider, handing it the application, the optional
 * identity and patient, and the short URL given at construction; any other requested class raises
 * IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class EcoModalViewModelFactory(private val application: Application, private val identity: Identity?, private val patient: Patient?, private val shortUrl: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EcoModalViewModel::class.java)) {
            return EcoModalViewModel(application, identity, patient, shortUrl) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
