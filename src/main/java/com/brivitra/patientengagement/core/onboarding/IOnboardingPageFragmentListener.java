/*
 * Contract for onboarding pages to move back, move forward, or close the pager.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingPageFragmentListener {
    void back();
    void dismissPager(boolean actionComplete);
    void next();
}
