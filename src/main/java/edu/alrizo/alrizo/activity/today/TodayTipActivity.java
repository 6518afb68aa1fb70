/*
 * Tip items reuse TodayContentActivity's flow; the TodayTipFragment made here gets the caller's
 * extras as arguments on first creation.
 */
package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayTipFragment;

/**
 * Shows a tip of the Today feed.
 */
public class TodayTipActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayTipFragment();
    }
}
