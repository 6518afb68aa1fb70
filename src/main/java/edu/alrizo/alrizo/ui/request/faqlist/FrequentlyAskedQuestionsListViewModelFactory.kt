/*
 * Lets ViewModelProvider build a FrequentlyAskedQuestionsListViewModel with the application,
 * identity, patient and initial items stored in this factory.
 */
package edu.alrizo.alrizo.ui.request.faqlist

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class FrequentlyAskedQuestionsListViewModelFactory(
		private val application: Application,
		private val identity: Identity?,
		private val patient: Patient?,
		private val items: List<Any>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts the requested class if this view model can be assigned to it. Any other class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(FrequentlyAskedQuestionsListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FrequentlyAskedQuestionsListViewModel(application, identity, patient, items) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
