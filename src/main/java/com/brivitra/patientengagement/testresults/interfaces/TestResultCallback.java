package com.brivitra.patientengagement.testresults.interfaces;

import com.brivitra.patientengagement.testresults.models.TestResult;

/**
 * Callbacks a test result list raises to its host. The host decides how to show a selected result,
 * how to reload, and how to present error text.
 */
public interface TestResultCallback {

    /**
     * Called when a test result is selected.
     *
     * @param testResultSelected the selected test result
     */
    public void onResultSelected(TestResult testResultSelected);

    /**
     * Called when a refresh is requested.
     */
    public void onRefreshRequested();

    /**
     * Called when there is an error to be displayed to the user.
     *
     * @param error The error message
     */
    public void onErrorMessage(String error);
}
