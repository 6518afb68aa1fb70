/*
 * Callback receiving taps on the onboarding back, next, action and play buttons.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingNavigationListener {
    void actionTapped();
    void backTapped();
    void nextTapped();
    void playTapped();
}
