package com.brivitra.patientengagement.homepage.onboarding;

/**
 * How an onboarding page moves the onboarding along.
 */
public interface OnboardingPageCallback {
    void goToPrevious();

    void next();

    void finishOnboarding();
}
