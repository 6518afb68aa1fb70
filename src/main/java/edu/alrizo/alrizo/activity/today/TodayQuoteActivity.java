/*
 * Supplies the quote fragment to TodayContentActivity, which builds it only when no fragment
 * tagged for Today content survived re-creation.
 */
package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayQuoteFragment;

/**
 * Shows a quote of the Today feed.
 */
public class TodayQuoteActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayQuoteFragment();
    }
}
