/*
 * Supplies onboarding pages to a view pager from a list filled through addFragment. The page count
 * and each position map directly onto that list in insertion order, so a position outside
 * 0..size-1 makes getItem throw.
 */
package com.brivitra.patientengagement.core.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnboardingAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> _fragmentList = new ArrayList<>();

    public OnboardingAdapter(FragmentManager fmManager) {
        super(fmManager);
    }

    public void addFragment(Fragment fragment) {
        _fragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }
}
