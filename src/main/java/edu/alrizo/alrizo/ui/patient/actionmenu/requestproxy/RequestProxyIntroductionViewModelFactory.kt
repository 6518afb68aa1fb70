/*
 * Creates RequestProxyIntroductionViewModel for a ViewModelProvider, passing on the application,
 * identity and patient this factory was built with.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class RequestProxyIntroductionViewModelFactory(private val application: Application, private val identity: Identity?, private val patient: Patient?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that RequestProxyIntroductionViewModel is assignable to gets a new
        // instance; any other class throws IllegalArgumentException.
        return if (modelClass.isAssignableFrom(RequestProxyIntroductionViewModel::class.java)) {
            RequestProxyIntroductionViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
