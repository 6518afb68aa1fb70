/*
 * Builds ActionMenuViewModel instances for a ViewModelProvider by passing on the application,
 * identity, patient, item list and section given to the factory, because the default provider
 * cannot supply constructor arguments.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Section

class ActionMenuViewModelFactory(private val application: Application,
                                 private val currentIdentity: Identity?,
                                 private val currentPatient: Patient?,
                                 private val items: List<Any>,
                                 private val section: Section?) : ViewModelProvider.Factory {

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // A request succeeds only when ActionMenuViewModel can be assigned to the requested class, so
    // asking for that class or one of its supertypes works, and this check is what lets the
    // unchecked cast to T hold.
    return if (modelClass.isAssignableFrom(ActionMenuViewModel::class.java)) {
      ActionMenuViewModel(application,
                          currentIdentity,
                          currentPatient,
                          items,
                          section) as T
    } else {
      throw IllegalArgumentException("Unknown ViewModel class")
    }
  }
}
