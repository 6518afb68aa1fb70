/*
 * Hosts the Express Care Online introduction screen in its single fragment.
 */
package edu.alrizo.alrizo.ui.patient.expresscareonline

import android.os.Bundle

import edu.alrizo.alrizo.ui.BaseActivity

class ExpressCareOnlineIntroductionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The tag check stops a second copy from being added after recreation, when the fragment
        // is restored.
        if (supportFragmentManager.findFragmentByTag("fragment_patient_evisit_introduction") == null) {
            loadFragment(ExpressCareOnlineIntroductionFragment(), "fragment_patient_evisit_introduction")
        }
    }
}
