/*
 * Builds the pager's pages once, when it is constructed. It walks the ordered health summary
 * types, leaving personal notes out when asked, and keeps a fragment for each enabled type. The
 * page count and page lookups then read from that fixed list.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentPagerAdapter for the fragments held by the Health Summary Unit. Creates a fragment
 * for each enabled type up front.
 */
public class HealthSummaryPagerAdapter extends FragmentPagerAdapter
{

    private final List<Fragment> fragments;

    public HealthSummaryPagerAdapter(final Context context, FragmentManager fm, boolean hidePersonalNotes)
    {
        super(fm);
        // Three is only the starting capacity; the list grows if more types are enabled.
        fragments = new ArrayList<>(3);
        for (HealthSummaryType type : HealthSummaryType.getOrderedValues(hidePersonalNotes))
        {
            if (type.isEnabled())
            {
                fragments.add(type.makeFragment());
            }
        }
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
}
