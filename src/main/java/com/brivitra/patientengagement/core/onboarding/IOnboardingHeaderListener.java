/*
 * Callback fired when the user taps the onboarding header's skip button.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingHeaderListener {
    void skipTapped();
}
