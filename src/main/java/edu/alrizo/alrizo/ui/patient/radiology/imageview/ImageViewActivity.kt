/*
 * Hosts one image-viewing fragment for an ImageSeries, which is taken from the launch intent and
 * handed to that fragment as its arguments; onSaveInstanceState keeps the series across
 * recreation.
 */
package edu.alrizo.alrizo.ui.patient.radiology.imageview

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.data.model.ImageSeries

class ImageViewActivity : BaseActivity() {

    private var imageSeries: ImageSeries? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reuses the fragment the system restored under this tag, so recreation does not add a
        // duplicate.
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_image_view") as ImageViewFragment?

        intent.extras?.let {
            imageSeries = it.getParcelable("IMAGE_SERIES")
        }

        // Saved state, when present, takes precedence over the intent extra.
        savedInstanceState?.getParcelable<ImageSeries>("IMAGE_SERIES")?.let {
            imageSeries = it
        }

        if (fragment == null) {
            val fragmentArgs = Bundle().also {
                it.putParcelable("IMAGE_SERIES", imageSeries)
            }
            fragment = ImageViewFragment()
            loadFragment(fragment!!, "fragment_patient_image_view", fragmentArgs)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageSeries?.let {
            outState.putParcelable("IMAGE_SERIES", it)
        }
    }
}
