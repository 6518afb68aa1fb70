package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Interface for the TestResults component api
 */

public interface ITestResultsComponentAPI extends IComponentAPI {

    /**
     * Get a Test Results Fragment to display results for this context
     *
     * @param patientContext Patient context for which to get the test results for
     * @param epicSync       The patientContext's epicSync
     * @return Test Results Fragment
     */
    Fragment getTestResultsFragment(@Nullable PatientContext patientContext, @Nullable String epicSync);

    /**
     * Get a Test Results Fragment to display results for this context
     *
     * @param patientContext Patient context for which to get the test results for
     * @param epicSync       The patientContext's epicSync
     * @return Test Results Fragment
     */
    Fragment getTestResultsFragment(@Nullable EncounterContext patientContext, @Nullable String epicSync);

    /**
     * Get a specific Test Result Details Fragment to display the given test result
     *
     * @param patientContext                   Patient context to display the test result details for
     * @param externalId  The external ID for the test result to be displayed
     * @param moOverrideTestResultOrgId        The override OrgId for the MO context.
     * @return A Fragment containing the details for the given test result.
     */
    Fragment getTestResultDetailsFragment(@Nullable PatientContext patientContext, @Nullable String externalId, @Nullable String moOverrideTestResultOrgId);

    /**
     * Get an Inpatient Test Results Fragment
     *
     * @param accessToken             The ABM Access Token
     * @param epicSync                The epicSync of the patient to view test results for
     * @param openSpecificTestDetails Whether to open a Test Result Details fragment directly
     * @return Test Results Fragment
     */
    Fragment getInpatientTestResultsFragment(@Nullable EncounterContext accessToken, @Nullable String epicSync, boolean openSpecificTestDetails);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the MO Test Results (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for MO Test Results access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the MO Test Results.
     */
    ComponentAccessResult hasAccessForMOTestResults(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Outpatient Test Results (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for Outpatient Test Results access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the Outpatient Test Results.
     */

    ComponentAccessResult hasAccessForOutpatientTestResults(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Inpatient Test Results (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for Inpatient Test Results access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the Inpatient Test Results.
     */
    ComponentAccessResult hasAccessForInpatientTestResults(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the MO Inpatient Test Results (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param encounterContext The encounterContext to check for MO Inpatient Test Results access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the MO Inpatient Test Results.
     */
    ComponentAccessResult hasAccessForMOInpatientTestResults(@Nullable EncounterContext encounterContext);

    /**
     * Test Orders Integration: Get whether or not to use the MO Test Result Details page instead of the WebViewFragment when viewing test
     * details for viewed orders
     *
     * @param patientContext The encounterContext for the test result to check for
     * @param groupNodeId    The Test Result group node ID associated with this test result.
     */
    boolean shouldUseMOTestResultDetails(@Nullable PatientContext patientContext, @Nullable String groupNodeId);

    /**
     * Get the Multi-Org equivalent of the Mode query string parameter
     *
     * @return Multi-Org test result details query string parameter for Mode.
     */
    String getMOTestResultModeQSP();

    /**
     * Get the Multi-Org equivalent of the EorderID query string parameter
     *
     * @return Multi-Org test result details query string parameter for EorderID.
     */
    String getMOTestResultEOrderIDQSP();

    /**
     * Get the Multi-Org equivalent of the OrgID query string parameter
     *
     * @return Multi-Org test result details query string parameter for OrgID.
     */
    String getMOTestResultOrgIdQSP();

    /**
     * Returns the Bundle containing the MO test result information needed to pass to the details Fragment for the provided test result
     *
     * @param patientContext The PatientContext associated with the MO Test Result.
     * @param context Android context.
     * @param testResultId   The test result ID.
     * @return A Bundle to be passed to the details fragment that contains data about the MO result.
     */
    Bundle getMOTestDetailsBundle(PatientContext patientContext, Context context, @Nullable String testResultId, List<Parameter> parameters);

    /**
     * Returns the notification name used to signal that a test result has been viewed; senders and
     * listeners must agree on this same string.
     */
    String getTestResultViewedNotification();
}
