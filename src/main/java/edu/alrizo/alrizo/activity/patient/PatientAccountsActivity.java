/*
 * Hosts the screen for connecting a patient account by adding a ConnectPatientAccountFragment,
 * with no arguments.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.ConnectPatientAccountFragment;

/**
 * A {@link BaseActivity} subclass which will host the {@link ConnectPatientAccountFragment}.
 */
public class PatientAccountsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment restored under this tag is reused, and a new one is created only when the
        // lookup returns null.
        fragment = (ConnectPatientAccountFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_connect_patient_account");

        if (fragment == null) {
            fragment = new ConnectPatientAccountFragment();
            addFragment(fragment, "fragment_patient_connect_patient_account");
        }
    }
}
