/*
 * Adapts two parallel lists, one of fragments and one of tag strings, for a pager: the page count
 * and the fragment at a position come from the fragment list, and the tag at the same position
 * comes from the tag list.
 */
package edu.alrizo.alrizo.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import edu.alrizo.alrizo.ui.BaseNavigationFragment;

import java.util.List;

public class MainTabsViewPager extends FragmentStatePagerAdapter
{
    public final List<BaseNavigationFragment> fragments;
    public final List<String> fragmentTags;

    public MainTabsViewPager(FragmentManager fragmentManager, List<BaseNavigationFragment> fragments, List<String> fragmentTags)
    {
        super(fragmentManager);
        this.fragments = fragments;
        this.fragmentTags = fragmentTags;
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    @NonNull
    public Fragment getItem(int i)
    {
        return fragments.get(i);
    }

    public String getItemFragmentTag(int pos)
    {
        // Indexed like fragments, so the tag list needs at least getCount() entries, or List.get
        // throws for the later pages.
        return fragmentTags.get(pos);
    }
}
