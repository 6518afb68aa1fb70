/*
 * Backs a pager with OnboardingPage fragments kept in an in-memory list. addPage appends a page
 * and notifies the pager, and each position indexes that list directly.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages in the order they were added.
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    private final List<OnboardingPage> pages = new ArrayList<>();

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        // Only the page on screen is resumed, while neighbouring pages stay at a lower lifecycle
        // state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addPage(OnboardingPage page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
