package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayTextOverImageFragment;

/**
 * Shows an article with its text over its image of the Today feed.
 */
public class TodayTextOverImageActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayTextOverImageFragment();
    }
}
