/*
 * Shows the get-help screen in this activity with a single GetHelpFragment.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.GetHelpFragment;

/**
 * Hosts GetHelpFragment (the get-help screen); the fragment gets the caller's extras as its arguments.
 */
public class GetHelpActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs first, since the fragment manager restores saved fragments here and the lookup
        // below depends on that.
        super.onCreate(savedInstanceState);

        fragment = (GetHelpFragment) getSupportFragmentManager().findFragmentByTag("fragment_get_help");

        if (fragment == null)
        {
            fragment = new GetHelpFragment();
            Bundle extras = getIntent().getExtras();
            // The tag matches the lookup above, and a null extras Bundle is swapped for an empty
            // one.
            loadFragment(fragment, "fragment_get_help", extras != null ? extras : new Bundle());
        }
    }
}
