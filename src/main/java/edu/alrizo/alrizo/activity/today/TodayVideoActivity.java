/*
 * Chooses TodayVideoFragment for video items; TodayContentActivity calls this once per fresh
 * start, and after re-creation reuses the surviving tagged fragment instead.
 */
package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayVideoFragment;

/**
 * Shows a video of the Today feed.
 */
public class TodayVideoActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayVideoFragment();
    }
}
