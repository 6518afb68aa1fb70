/*
 * Gives the view model provider a way to build RequestProxyFormViewModel with the application,
 * identity and patient it was given, which a no-argument constructor could not supply.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.form

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class RequestProxyFormViewModelFactory(
    val application: Application,
    val identity: Identity?,
    val patient: Patient?
): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself; any
        // unrelated class throws.
        if (modelClass.isAssignableFrom(RequestProxyFormViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RequestProxyFormViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
