/*
 * Hosts the update-email screen as one UpdateEmailFragment that survives activity recreation.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.UpdateEmailFragment;

/**
 * Hosts UpdateEmailFragment (the update-email screen); the fragment gets the caller's extras as its arguments.
 */
public class UpdateEmailActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reusing a fragment restored under this tag avoids adding a second copy; the cast throws
        // if another fragment type holds the tag.
        fragment = (UpdateEmailFragment) getSupportFragmentManager().findFragmentByTag("fragment_update_email");

        if (fragment == null)
        {
            fragment = new UpdateEmailFragment();
            Bundle extras = getIntent().getExtras();
            // The arguments are the intent's extras, or an empty Bundle when there are none.
            loadFragment(fragment, "fragment_update_email", extras != null ? extras : new Bundle());
        }
    }
}
