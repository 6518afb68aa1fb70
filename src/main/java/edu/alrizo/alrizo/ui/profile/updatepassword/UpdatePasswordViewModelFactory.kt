/*
 * Creates UpdatePasswordViewModel instances for a ViewModelProvider, handing each one the
 * application, identity and patient given to this factory; the identity and patient may be null.
 */
package edu.alrizo.alrizo.ui.profile.updatepassword

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

/**
 *  ViewModel Factory for constructing instances of {UpdatePasswordViewModel} via the
 *  ViewModelProvider.
 */
class UpdatePasswordViewModelFactory(val application: Application, val identity: Identity?, val patient: Patient?) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of UpdatePasswordViewModel; any
        // other class throws.
        if (modelClass.isAssignableFrom(UpdatePasswordViewModel::class.java)) {
            return UpdatePasswordViewModel(
                    application, identity, patient
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
