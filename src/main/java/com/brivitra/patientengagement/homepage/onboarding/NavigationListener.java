package com.brivitra.patientengagement.homepage.onboarding;

/**
 * Told which button of an onboarding page's navigation control is tapped.
 */
public interface NavigationListener {
    void onBack();

    void onNext();

    void onPlay();
}
