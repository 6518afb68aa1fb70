/*
 * Displays a searched physician in one SearchPhysicianFragment, reused across recreation.
 */
package edu.alrizo.alrizo.activity.search;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.content.SearchPhysicianFragment;

/**
 * Hosts SearchPhysicianFragment (a searched physician); the fragment gets the caller's extras as its arguments.
 */
public class SearchPhysicianActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finds the fragment restored after a configuration change, so the activity does not load
        // a second one on top.
        fragment = (SearchPhysicianFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_physician");

        if (fragment == null)
        {
            fragment = new SearchPhysicianFragment();
            Bundle extras = getIntent().getExtras();
            // The tag equals the lookup's, and extras fall back to an empty Bundle.
            loadFragment(fragment, "fragment_search_physician", extras != null ? extras : new Bundle());
        }
    }
}
