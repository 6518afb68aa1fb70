/*
 * Builds the welcome onboarding page by passing the welcome title and description string
 * resources, together with the caller's first and last flags, to OnboardingPage.newInstance.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * Creates the onboarding page that welcomes the user to MyChart.
 */
public class MyChartOnboardingPageFactory {

    public static OnboardingPage create(UserContext userContext, boolean isFirst, boolean isLast) {
        return OnboardingPage.newInstance(userContext, R.string.wp_home_onboarding_welcome_title,
                R.string.wp_home_onboarding_welcome_description, isFirst, isLast);
    }
}
