package com.brivitra.patientengagement.infectioncontrol.interfaces;

import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;

/**
 * Actions that the COVID status views hand back to the screen that hosts them (CovidStatusFragment).
 */
public interface CovidStatusListener {

    /** Starts the prelogin status onboarding, with a toast if the user backs out of it. */
    void launchOnboardingWithToast();

    /** Asks whether to turn the prelogin status preview on or off. */
    void showCovidToggleDialog();

    /** Offers the ways to share the status (record PDF, wallet export). */
    void showShareDialog();

    /** The prelogin banner was dismissed. */
    void showOnboardingDismissedToast();

    /** The status changed; null asks for it to be reloaded. */
    void onStatusUpdate(CovidStatus status);

    void openTestResult(CovidTestResult testResult);

    void openPreviousScreening(CovidPreviousScreening screening);

    /** Opens the screening questionnaire. */
    void openPrimaryLink();

    /** Opens the QR codes of the status. */
    void openStatusDetails();

    /** Opens the vaccine questionnaire. */
    void openSecondaryLink();
}
