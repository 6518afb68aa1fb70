/*
 * Callback told that onboarding closed, and whether its action was completed.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingListener {
    void onboardingDismissed(boolean actionComplete);
}
