package com.brivitra.patientengagement.homepage.onboarding;

/**
 * Told when the skip button of the onboarding header is tapped.
 */
public interface SkipListener {
    void onSkipped();
}
