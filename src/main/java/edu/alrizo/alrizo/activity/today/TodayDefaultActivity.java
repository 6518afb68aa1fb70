package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayDefaultFragment;

/**
 * Shows an article in the default layout of the Today feed.
 */
public class TodayDefaultActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayDefaultFragment();
    }
}
