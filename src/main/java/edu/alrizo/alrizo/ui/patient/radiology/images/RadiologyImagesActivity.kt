/*
 * Hosts a single RadiologyImagesFragment for one radiology exam, passed under the "RADIOLOGY_EXAM"
 * key. On recreation the fragment manager restores the tagged fragment, so a new one is created
 * and loaded only when none is found. The exam comes from the intent extras and is written back in
 * onSaveInstanceState so it survives recreation.
 */
package edu.alrizo.alrizo.ui.patient.radiology.images

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.data.model.RadiologyExam

class RadiologyImagesActivity : BaseActivity() {

    private var radiologyExam: RadiologyExam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_radiology_images") as RadiologyImagesFragment?
        intent.extras?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")?.let {
            radiologyExam = it
        }
        // Read after the intent extras so that a restored state wins over the launch value.
        savedInstanceState?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")?.let {
            radiologyExam = it
        }

        if (fragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("RADIOLOGY_EXAM", radiologyExam)
            val radiologyImagesFragment = RadiologyImagesFragment()
            fragment = radiologyImagesFragment
            loadFragment(radiologyImagesFragment, "fragment_patient_radiology_images", bundle)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        radiologyExam?.let {
            outState.putParcelable("RADIOLOGY_EXAM", it)
        }
    }
}
