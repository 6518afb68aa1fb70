/*
 * Hosts the radiology screen by adding a RadiologyFragment, with no arguments, under a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.patient.radiology.RadiologyFragment;

/**
 * Activity which will host the {@link RadiologyFragment} fragment.
 */
public class RadiologyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment is reused, so recreation does not add a duplicate.
        fragment = (RadiologyFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_radiology");

        if (fragment == null) {
            fragment = new RadiologyFragment();
            addFragment(fragment, "fragment_patient_radiology");
        }
    }

}
