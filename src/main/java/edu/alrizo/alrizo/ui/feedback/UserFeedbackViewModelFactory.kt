/*
 * Builds UserFeedbackViewModel from the application, identity and patient it was given, for use
 * with ViewModelProvider. Any requested class that is not UserFeedbackViewModel or one of its
 * supertypes is rejected with IllegalArgumentException.
 */
package edu.alrizo.alrizo.ui.feedback

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class UserFeedbackViewModelFactory(
  val application: Application,
  val identity: Identity?,
  val patient: Patient?
) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    if (!modelClass.isAssignableFrom(UserFeedbackViewModel::class.java)) {
      throw IllegalArgumentException("Unknown ViewModel class")
    }
    return UserFeedbackViewModel(application, identity, patient) as T
  }
}
