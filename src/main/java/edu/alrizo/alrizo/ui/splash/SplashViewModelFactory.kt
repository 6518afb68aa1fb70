/*
 * Lets ViewModelProvider construct SplashViewModel with arguments by passing in the stored
 * application, identity and patient, and rejects any other class.
 */
package edu.alrizo.alrizo.ui.splash

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class SplashViewModelFactory(val application: Application,
                             val identity: Identity?,
                             val patient: Patient?) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of SplashViewModel, and the unchecked cast
        // then satisfies it.
        if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
            return SplashViewModel(application, identity, patient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
