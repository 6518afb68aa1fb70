/*
 * Builds ImageViewViewModel for ViewModelProvider from the application, identity, patient and
 * image series given to the factory, and rejects any other requested class.
 */
package edu.alrizo.alrizo.ui.patient.radiology.imageview

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.ImageSeries
import edu.alrizo.alrizo.data.model.Patient

class ImageViewViewModelFactory(
        val application: Application,
        val identity: Identity? = null,
        val patient: Patient? = null,
        val imageSeries: ImageSeries? = null
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also accepts a supertype such as ViewModel, which the built
            // instance satisfies.
            modelClass.isAssignableFrom(ImageViewViewModel::class.java) -> ImageViewViewModel(application, identity, patient, imageSeries)

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        } as T
    }
}
