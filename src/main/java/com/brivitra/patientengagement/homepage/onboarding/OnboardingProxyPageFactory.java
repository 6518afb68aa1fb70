package com.brivitra.patientengagement.homepage.onboarding;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * Creates the onboarding page that tells how to switch between the people the user sees.
 */
public class OnboardingProxyPageFactory {

    public static OnboardingPage create(UserContext userContext, boolean isFirst, boolean isLast) {
        return OnboardingPage.newInstance(userContext, R.string.wp_home_onboarding_proxy_title,
                R.string.wp_home_onboarding_proxy_description, isFirst, isLast);
    }
}
