/*
 * Builds RadiologyResultViewModel from the application, identity, patient and exam given at
 * construction, because that view model takes constructor arguments. Any other requested class is
 * rejected with an IllegalArgumentException. The cast to T holds only because of the
 * isAssignableFrom check.
 */
package edu.alrizo.alrizo.ui.patient.radiology.result

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.RadiologyExam

class RadiologyResultViewModelFactory(private val application: Application,
                                      private val identity: Identity?,
                                      private val patient: Patient?,
                                      private val radiologyExam: RadiologyExam
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            if (modelClass.isAssignableFrom(RadiologyResultViewModel::class.java)) {
                RadiologyResultViewModel(application, identity, patient, radiologyExam) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
}
