/*
 * Builds ExpressCareOnlineIntroductionViewModel from the application, identity and patient it was
 * given, so a ViewModelProvider can create the view model with constructor arguments.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class ExpressCareOnlineIntroductionViewModelFactory(val application: Application, val identity: Identity?, val patient: Patient?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ExpressCareOnlineIntroductionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ExpressCareOnlineIntroductionViewModel(application, identity, patient) as T
        }
        // Any other requested class, including an unrelated ViewModel, is rejected rather than
        // created.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
