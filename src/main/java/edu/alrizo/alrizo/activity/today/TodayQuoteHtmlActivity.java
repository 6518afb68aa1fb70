package edu.alrizo.alrizo.activity.today;

import edu.alrizo.alrizo.fragment.today.content.TodayContentFragment;
import edu.alrizo.alrizo.fragment.today.content.TodayQuoteHtmlFragment;

/**
 * Shows a quote written in HTML of the Today feed.
 */
public class TodayQuoteHtmlActivity extends TodayContentActivity
{
    @Override
    protected TodayContentFragment createContentFragment()
    {
        return new TodayQuoteHtmlFragment();
    }
}
