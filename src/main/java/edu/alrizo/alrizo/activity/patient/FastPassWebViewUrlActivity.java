package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.FastPassWebViewUrlFragment;

/**
 * Hosts FastPassWebViewUrlFragment: Fast Pass (the portal's earlier-appointment offers), in its data tile. The fragment gets the caller's extras as its arguments.
 */
public class FastPassWebViewUrlActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (FastPassWebViewUrlFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_fast_pass_web_view_url");

        // A fragment is created only when none with this tag survived re-creation.
        if (fragment == null)
        {
            fragment = new FastPassWebViewUrlFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_patient_fast_pass_web_view_url", extras != null ? extras : new Bundle());
        }
    }
}
