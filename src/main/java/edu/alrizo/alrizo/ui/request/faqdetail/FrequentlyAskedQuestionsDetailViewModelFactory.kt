/*
 * Lets ViewModelProvider build the FAQ detail view model with the application, identity, patient
 * and FAQ item it needs, which a no-argument default factory could not supply.
 */
package edu.alrizo.alrizo.ui.request.faqdetail

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.daily.PackageItem

class FrequentlyAskedQuestionsDetailViewModelFactory(
    private val application: Application,
    private val identity: Identity?,
    private val patient: Patient?,
    private val faqItem: PackageItem
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class the detail view model can be assigned to, including itself, gets a
        // new instance built from the stored arguments. Every other class is rejected with
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(FrequentlyAskedQuestionsDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FrequentlyAskedQuestionsDetailViewModel(application, identity, patient, faqItem) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
