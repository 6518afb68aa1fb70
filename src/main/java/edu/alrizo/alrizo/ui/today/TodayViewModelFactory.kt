/*
 * Builds TodayViewModel instances for a ViewModelProvider from the stored application, identity
 * and patient, and rejects any other requested class.
 */
package edu.alrizo.alrizo.ui.today

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class TodayViewModelFactory constructor(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also accepts a supertype of TodayViewModel, and the unchecked cast
            // returns the new model as T.
            modelClass.isAssignableFrom(TodayViewModel::class.java) -> {
                TodayViewModel(application, identity, patient) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
