/*
 * Opens the send-feedback screen, creating a SendFeedbackFragment only when none is already
 * attached.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.SendFeedbackFragment;

/**
 * Hosts SendFeedbackFragment (the send-feedback screen); the fragment gets the caller's extras as its arguments.
 */
public class SendFeedbackActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After a rotation or process restore, the fragment comes back under this tag; reusing it
        // keeps the screen from being stacked twice.
        fragment = (SendFeedbackFragment) getSupportFragmentManager().findFragmentByTag("fragment_send_feedback");

        if (fragment == null)
        {
            fragment = new SendFeedbackFragment();
            // Null when the caller attached no extras.
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_send_feedback", extras != null ? extras : new Bundle());
        }
    }
}
