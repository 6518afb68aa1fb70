/*
 * Creates MapsViewModel instances for a ViewModelProvider, passing on the application and the
 * optional identity, patient and map parameters given to this factory.
 */
package edu.alrizo.alrizo.ui.map

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class MapsViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?,
    private val params: BaseMapsParams?
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class gets an IllegalArgumentException. The unchecked cast holds
        // because this class check passed.
        if (modelClass.isAssignableFrom(MapsViewModel::class.java)) {
            return MapsViewModel(application, identity, patient, params) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
