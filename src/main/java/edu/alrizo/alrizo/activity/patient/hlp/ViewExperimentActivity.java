/*
 * Shows one Experiment together with a Coach. Both are read from the intent extras, replaced by
 * saved state on recreation, and passed as arguments to a ViewExperimentFragment added under a
 * fixed tag; onSaveInstanceState writes both back under the same keys.
 */
package edu.alrizo.alrizo.activity.patient.hlp;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.hlp.Coach;
import edu.alrizo.alrizo.model.hlp.Experiment;

import edu.alrizo.alrizo.fragment.patient.hlp.ViewExperimentFragment;

public class ViewExperimentActivity extends BaseActivity
{
    private Experiment experiment;
    private Coach coach;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get the data from the previous screen
        Bundle extras = this.getIntent().getExtras();
        if(extras != null)
        {
            experiment = extras.getParcelable("EXPERIMENT");
            coach = extras.getParcelable("CURRENT_COACH_RESPONSE");
        }

        // Saved state is applied after the extras, so its values win when the activity is
        // recreated.
        if(savedInstanceState != null)
        {
            experiment = savedInstanceState.getParcelable("EXPERIMENT");
            coach = savedInstanceState.getParcelable("CURRENT_COACH_RESPONSE");
        }

        // On recreation the fragment manager returns the restored fragment for this tag, so
        // arguments are built only on first creation.
        fragment = (ViewExperimentFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_hlp_view_experiment");

        if(fragment == null)
        {
            // Create the fragment and pass in the data
            fragment = new ViewExperimentFragment();
            Bundle bundle = new Bundle();
            // Null values become empty Experiment and Coach objects, so the fragment never gets a
            // missing argument.
            bundle.putParcelable("EXPERIMENT", experiment == null ? new Experiment() : experiment);
            bundle.putParcelable("CURRENT_COACH_RESPONSE", coach == null ? new Coach() :  coach);
            this.addFragment(fragment, "fragment_hlp_view_experiment", bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the data
        outState.putParcelable("EXPERIMENT", experiment == null ? new Experiment() : experiment);
        outState.putParcelable("CURRENT_COACH_RESPONSE", coach == null ? new Coach() :  coach);
    }
}
