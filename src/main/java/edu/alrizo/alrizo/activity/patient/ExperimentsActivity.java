/*
 * Hosts a CreateExperimentFragment, added without arguments under a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.hlp.CreateExperimentFragment;

/**
 * The Experiment hosting {@link Activity}.
 */
public class ExperimentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored by the manager after recreation is reused; a new one is created only
        // if the lookup returns null.
        fragment = (CreateExperimentFragment) getSupportFragmentManager().findFragmentByTag("fragment_hlp_create_experiment");

        if (fragment == null) {
            fragment = new CreateExperimentFragment();
            addFragment(fragment, "fragment_hlp_create_experiment");
        }
    }

}
