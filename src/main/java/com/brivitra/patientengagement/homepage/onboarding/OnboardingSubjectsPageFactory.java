package com.brivitra.patientengagement.homepage.onboarding;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * Creates the onboarding page that tells whose records the user can see.
 */
public class OnboardingSubjectsPageFactory {

    public static OnboardingPage create(UserContext userContext, boolean isFirst, boolean isLast) {
        return OnboardingPage.newInstance(userContext, R.string.wp_home_onboarding_subjects_title,
                R.string.wp_home_onboarding_subjects_description, isFirst, isLast);
    }
}
