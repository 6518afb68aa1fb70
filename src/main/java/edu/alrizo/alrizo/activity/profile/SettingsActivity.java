/*
 * Presents the settings screen through a single SettingsFragment kept across recreation.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.SettingsFragment;

/**
 * Hosts SettingsFragment (the settings screen); the fragment gets the caller's extras as its arguments.
 */
public class SettingsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null on a first launch; on recreation it returns the restored fragment, so no duplicate
        // is added.
        fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("fragment_settings");

        if (fragment == null)
        {
            fragment = new SettingsFragment();
            Bundle extras = getIntent().getExtras();
            // An empty Bundle replaces absent extras, keeping the fragment's arguments non-null.
            loadFragment(fragment, "fragment_settings", extras != null ? extras : new Bundle());
        }
    }
}
