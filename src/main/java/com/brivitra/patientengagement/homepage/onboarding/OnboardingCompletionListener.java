package com.brivitra.patientengagement.homepage.onboarding;

/**
 * Told when onboarding is finished or skipped.
 */
public interface OnboardingCompletionListener {
    void onCompleted(boolean hasProxySubjects);
}
