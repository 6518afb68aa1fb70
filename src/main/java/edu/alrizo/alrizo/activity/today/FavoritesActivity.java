/*
 * Opens the saved Today items screen and attaches its fragment only when the fragment manager
 * holds none under its tag yet.
 */
package edu.alrizo.alrizo.activity.today;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.today.FavoritesFragment;

/**
 * Hosts FavoritesFragment (the saved Today items); the fragment gets the caller's extras as its arguments.
 */
public class FavoritesActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation this yields the restored fragment, so the inherited field points at it and
        // no second instance is made.
        fragment = (FavoritesFragment) getSupportFragmentManager().findFragmentByTag("fragment_favorites");

        if (fragment == null)
        {
            fragment = new FavoritesFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_favorites", extras != null ? extras : new Bundle());
        }
    }
}
