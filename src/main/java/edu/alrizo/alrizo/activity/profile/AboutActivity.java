/*
 * Shows the about screen through one AboutFragment, reusing any the activity already holds.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.AboutFragment;

/**
 * Hosts AboutFragment (the about screen); the fragment gets the caller's extras as its arguments.
 */
public class AboutActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finds a fragment restored under this tag, so recreation adds no second copy; keep the
        // string equal to the loadFragment tag.
        fragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("fragment_about");

        if (fragment == null)
        {
            fragment = new AboutFragment();
            Bundle extras = getIntent().getExtras();
            // Missing extras become an empty Bundle, so the arguments are never null.
            loadFragment(fragment, "fragment_about", extras != null ? extras : new Bundle());
        }
    }
}
