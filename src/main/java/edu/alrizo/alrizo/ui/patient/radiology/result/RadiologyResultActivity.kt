/*
 * Hosts the radiology result screen. It takes the exam from the launching intent or from saved
 * state. Only when no fragment with the result tag exists yet does it create one and pass it the
 * exam in its arguments.
 */
package edu.alrizo.alrizo.ui.patient.radiology.result

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.data.model.RadiologyExam

class RadiologyResultActivity : BaseActivity() {

    var radiologyExam: RadiologyExam? = null
        private set

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_radiology_result") as RadiologyResultFragment?

        intent?.extras?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")?.apply { radiologyExam = this }
        // This runs after the intent read, so on recreation a saved exam replaces the intent's
        // exam.
        savedInstanceState?.getParcelable<RadiologyExam>("RADIOLOGY_EXAM")
                ?.apply { radiologyExam = this }

        if (fragment == null) {
            val b = Bundle()
            b.putParcelable("RADIOLOGY_EXAM", radiologyExam)
            fragment = RadiologyResultFragment()
            loadFragment(fragment!!, "fragment_patient_radiology_result", b)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        radiologyExam?.apply { outState.putParcelable("RADIOLOGY_EXAM", this) }
    }

}
