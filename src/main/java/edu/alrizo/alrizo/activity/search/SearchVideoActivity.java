/*
 * Opens the video search screen. Its fragment is created only on first launch, since after
 * recreation the fragment manager already holds it under its tag.
 */
package edu.alrizo.alrizo.activity.search;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.content.SearchVideoFragment;

/**
 * Hosts SearchVideoFragment (a searched video); the fragment gets the caller's extras as its arguments.
 */
public class SearchVideoActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (SearchVideoFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_video");

        if (fragment == null)
        {
            fragment = new SearchVideoFragment();
            Bundle extras = getIntent().getExtras();
            // Intent extras are null when the caller set none, so an empty Bundle goes in their
            // place and the fragment always receives an argument bundle.
            loadFragment(fragment, "fragment_search_video", extras != null ? extras : new Bundle());
        }
    }
}
