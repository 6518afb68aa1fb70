/*
 * Builds RadiologyImagesViewModel instances for a ViewModelProvider, passing each the application,
 * identity, patient and radiology exam held by this factory, because that view model's constructor
 * needs arguments a default factory cannot supply.
 */
package edu.alrizo.alrizo.ui.patient.radiology.images

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.RadiologyExam

class RadiologyImagesViewModelFactory(private val app: Application, private val identity: Identity?, private val patient: Patient?,
                                      private val radiologyExam: RadiologyExam) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that RadiologyImagesViewModel cannot be assigned to falls through to the
        // exception below.
        if (modelClass.isAssignableFrom(RadiologyImagesViewModel::class.java)) {
            return RadiologyImagesViewModel(app, identity, patient, radiologyExam) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
