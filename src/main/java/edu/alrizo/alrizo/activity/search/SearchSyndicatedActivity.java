/*
 * Displays a searched syndicated article in a SearchSyndicatedFragment, made only when none exists
 * yet under its tag.
 */
package edu.alrizo.alrizo.activity.search;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.content.SearchSyndicatedFragment;

/**
 * Hosts SearchSyndicatedFragment (a searched syndicated (condition) article); the fragment gets the caller's extras as its arguments.
 */
public class SearchSyndicatedActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation this returns the restored fragment; on a first launch it is null and the
        // branch below creates one.
        fragment = (SearchSyndicatedFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_syndicated");

        if (fragment == null)
        {
            fragment = new SearchSyndicatedFragment();
            Bundle extras = getIntent().getExtras();
            // An empty Bundle is used when the intent carries no extras.
            loadFragment(fragment, "fragment_search_syndicated", extras != null ? extras : new Bundle());
        }
    }
}
