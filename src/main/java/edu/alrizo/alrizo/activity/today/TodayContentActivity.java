package edu.alrizo.alrizo.activity.today;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;

/**
 * Hosts the full view of one Today item: each kind of content has its own activity, which names
 * the fragment that shows it. The fragment gets the caller's extras (PACKAGE_ITEM) as its
 * arguments.
 */
public abstract class TodayContentActivity extends BaseActivity
{
    protected abstract TodayContentFragment createContentFragment();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (TodayContentFragment) getSupportFragmentManager().findFragmentByTag("fragment_today_content");

        // A fragment is created only when none with this tag survived re-creation.
        if (fragment == null)
        {
            fragment = createContentFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_today_content", extras != null ? extras : new Bundle());
        }
    }
}
