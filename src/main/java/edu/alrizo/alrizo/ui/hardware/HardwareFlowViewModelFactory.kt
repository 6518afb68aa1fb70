/*
 * Builds HardwareFlowViewModel for a ViewModelProvider from the application, identity and patient
 * this factory holds; identity and patient may be null and are passed on unchanged.
 */
package edu.alrizo.alrizo.ui.hardware

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class HardwareFlowViewModelFactory(
    val application: Application, val identity: Identity?,
    val patient: Patient?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for HardwareFlowViewModel itself or any of its supertypes, such as ViewModel; any
        // other class throws.
        return if (modelClass.isAssignableFrom(HardwareFlowViewModel::class.java)) {
            HardwareFlowViewModel(application, identity, patient) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
