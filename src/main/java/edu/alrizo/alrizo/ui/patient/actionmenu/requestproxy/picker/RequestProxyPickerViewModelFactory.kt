/*
 * Builds RequestProxyPickerViewModel with the picker type and the initial selections passed in. It
 * serves only that class, and any other requested ViewModel class throws IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.data.model.Patient

class RequestProxyPickerViewModelFactory(private val application: Application, private val identity: Identity?, private val patient: Patient?, private val type: RequestProxyPickerType, private val selectedLegalSex: String?, private val selectedRelationship: KeyValueStringString?) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of the view model, such as
        // ViewModel itself, and returns the picker view model for it.
        return if (modelClass.isAssignableFrom(RequestProxyPickerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            RequestProxyPickerViewModel(application, identity, patient, type, selectedLegalSex, selectedRelationship) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
