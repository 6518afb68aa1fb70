package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.profile.GiveProductFeedbackFragment;

/**
 * Hosts GiveProductFeedbackFragment (the product feedback form, where a bug is reported); the fragment gets the caller's extras as its arguments.
 */
public class ReportBugActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (GiveProductFeedbackFragment) getSupportFragmentManager().findFragmentByTag("fragment_report_bug");

        // A fragment is created only when none with this tag survived re-creation.
        if (fragment == null)
        {
            fragment = new GiveProductFeedbackFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_report_bug", extras != null ? extras : new Bundle());
        }
    }
}
