/*
 * Lets ViewModelProvider create a SearchViewModel that needs constructor arguments by passing in
 * the application, identity and patient held by the factory.
 */
package edu.alrizo.alrizo.ui.search

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class SearchViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class is rejected; the cast below is sound because the check passed.
        if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel(
                application = application,
                identity = identity,
                patient = patient
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
