/*
 * Opens the syndicated-sections search screen and attaches its fragment once. A fresh start builds
 * the fragment from the launching intent's extras, while a recreated activity reuses the fragment
 * that the fragment manager restored.
 */
package edu.alrizo.alrizo.activity.search;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.content.SearchSyndicatedSectionsFragment;

/**
 * Hosts SearchSyndicatedSectionsFragment (the sections of a syndicated article); the fragment gets the caller's extras as its arguments.
 */
public class SearchSyndicatedSectionsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keep this tag string equal to the one passed to loadFragment below, or the restored
        // fragment is never found and a new one is built.
        fragment = (SearchSyndicatedSectionsFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_syndicated_sections");

        if (fragment == null)
        {
            fragment = new SearchSyndicatedSectionsFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_search_syndicated_sections", extras != null ? extras : new Bundle());
        }
    }
}
