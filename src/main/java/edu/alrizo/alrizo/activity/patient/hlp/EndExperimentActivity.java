/*
 * Hosts an EndExperimentFragment for one Experiment, taken from the intent extras or, on
 * recreation, from saved state. The experiment is passed as a fragment argument and saved again in
 * onSaveInstanceState, and back presses are handed to the fragment.
 */
package edu.alrizo.alrizo.activity.patient.hlp;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.hlp.Experiment;

import edu.alrizo.alrizo.fragment.patient.hlp.EndExperimentFragment;

public class EndExperimentActivity extends BaseActivity
{
    private Experiment experiment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the bundle contents
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            experiment = bundle.getParcelable("EXPERIMENT");
        }

        // This is read after the extras, so the saved experiment wins on recreation.
        if(savedInstanceState != null)
        {
            experiment = savedInstanceState.getParcelable("EXPERIMENT");
        }

        fragment = (EndExperimentFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_hlp_end_experiment");

        if(fragment == null)
        {
            // Create the fragment and pass in the extras
            fragment = new EndExperimentFragment();
            Bundle fragmentBundle = new Bundle();
            // A null experiment is replaced with an empty one, so the fragment always receives a
            // non-null EXPERIMENT argument.
            fragmentBundle.putParcelable("EXPERIMENT", experiment == null ? new Experiment() : experiment);
            this.addFragment(fragment, "fragment_hlp_end_experiment", fragmentBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXPERIMENT", experiment == null ? new Experiment() : experiment);
    }

    @Override
    public void onBackPressed()
    {
        // Back handling is delegated entirely, because super.onBackPressed is not called.
        fragment.onBackPressed();
    }
}
