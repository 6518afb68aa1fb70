package edu.alrizo.alrizo.ui.patient.checksymptoms

import android.os.Bundle

import edu.alrizo.alrizo.ui.BaseActivity

/**
 * Hosts the symptom checker's page (CheckSymptomsFragment), as its sibling host activities do.
 */
class CheckSymptomsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After a configuration change the fragment is restored under this tag.
        if (supportFragmentManager.findFragmentByTag("fragment_patient_check_symptoms") == null) {
            loadFragment(CheckSymptomsFragment(), "fragment_patient_check_symptoms")
        }
    }
}
