/*
 * Displays a searched article in one SearchArticleFragment, built only when no fragment is found
 * under its tag.
 */
package edu.alrizo.alrizo.activity.search;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.content.SearchArticleFragment;

/**
 * Hosts SearchArticleFragment (a searched article); the fragment gets the caller's extras as its arguments.
 */
public class SearchArticleActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Comes before the lookup because the fragment manager restores saved fragments inside
        // this call.
        super.onCreate(savedInstanceState);

        fragment = (SearchArticleFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_article");

        if (fragment == null)
        {
            fragment = new SearchArticleFragment();
            Bundle extras = getIntent().getExtras();
            // Null extras turn into an empty Bundle.
            loadFragment(fragment, "fragment_search_article", extras != null ? extras : new Bundle());
        }
    }
}
