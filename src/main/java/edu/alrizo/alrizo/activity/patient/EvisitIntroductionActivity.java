/*
 * Shows the e-visit introduction by adding an EvisitIntroductionFragment, with no arguments, under
 * a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.EvisitIntroductionFragment;

/**
 * The E-Visit Introduction {@link android.app.Activity} which will host the
 * {@link EvisitIntroductionFragment}.
 */
public class EvisitIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag lookup finds a fragment restored after recreation, and a new one is added only
        // when none exists, so duplicates never pile up.
        fragment = (EvisitIntroductionFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_evisit_introduction");

        if (fragment == null) {
            fragment = new EvisitIntroductionFragment();
            addFragment(fragment, "fragment_patient_evisit_introduction");
        }
    }

}
