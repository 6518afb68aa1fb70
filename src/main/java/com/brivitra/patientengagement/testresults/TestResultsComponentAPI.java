/*
 * Decides whether a patient or encounter may see each kind of test results, and builds the
 * matching screen. Each access check first needs a context with a patient and an organization,
 * then weighs organization feature flags and patient security points, and returns one
 * ComponentAccessResult. The fragment getters run those checks to choose between a web-view
 * fragment pointed at the test results route and the native TestResultsFragment, and some of them
 * return null. Detail views are produced either as a fragment or as a launch Bundle carrying the
 * same kind of web arguments.
 */
package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.fragments.TestResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class TestResultsComponentAPI implements ITestResultsComponentAPI {

    /**
     * A missing context, patient or organization counts as not authenticated; after that, the LABS
     * security point is the only gate.
     */
    @Override
    public ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The feature check runs before the security check. A patient lacking LABS at an organization
     * without the feature therefore gets MISSING_SERVER_UPDATE, not MISSING_SECURITY. Both LABS
     * and NEWTESTRESULTDETAILS are required.
     */
    @Override
    public ComponentAccessResult hasAccessForMOTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        if ((!patientContext.getPatient().hasSecurityPoint("LABS") ||
                !patientContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS"))) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The order is reversed here, and the security point acts as a denial. A patient holding
     * DENYBEDSIDERESULTS gets MISSING_SECURITY even when the organization lacks the feature.
     */
    @Override
    public ComponentAccessResult hasAccessForInpatientTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (patientContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }


    /**
     * Both organization features must be available. Then the patient must lack DENYBEDSIDERESULTS
     * and hold all three of LABS, NEWTESTRESULTDETAILS and BEDSIDEMOTESTRESULTS. Example: a
     * patient with all three plus the deny point gets MISSING_SECURITY.
     */
    @Override
    public ComponentAccessResult hasAccessForMOInpatientTestResults(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.BDSD_MO_TEST_RESULTS) ||
                !encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        if (encounterContext.getPatient().hasSecurityPoint("DENYBEDSIDERESULTS")
                || !encounterContext.getPatient().hasSecurityPoint("LABS")
                || !encounterContext.getPatient().hasSecurityPoint("NEWTESTRESULTDETAILS")
                || !encounterContext.getPatient().hasSecurityPoint("BEDSIDEMOTESTRESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public String getTestResultViewedNotification() {
        return "EpicWP.notification.WPNotificationViewedTestResult";
    }

    /**
     * Returns null without a context or patient; otherwise it builds the native fragment, with no
     * access check.
     */
    @Override
    public Fragment getTestResultsFragment(EncounterContext context, String launchedFrom) {

        if(context == null || context.getPatient() == null){
            return null;
        }else {
            return TestResultsFragment.newInstance(context, launchedFrom);
        }
    }

    //MyChartWebViewFragment creation method for MO Test results whole view
    public MyChartWebViewFragment createTestResultsFragment(EncounterContext context, String title) {
        // The only parameter points the web view at the test results route. The encounter context
        // fills all three context slots of the args, and the title is shown with a close button.
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("epichttp", "epichttp://app/test-results"));
        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context,
                        context,
                        context,
                        "handleepichttp",
                        parameterList),
                new TestResultsFragmentManager(),
                title,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
        return webViewFragment;
    }

    /**
     * Returns the web view when MO access is allowed, otherwise the native fragment. A context
     * with a null patient or organization is not rejected here: the access check reports
     * NOT_AUTHENTICATED, so the call falls through to the native fragment.
     */
    @Override
    public Fragment getTestResultsFragment(PatientContext context, String launchedFrom) {
        if (context == null) return null;

        if(hasAccessForMOTestResults(context) == ComponentAccessResult.ACCESS_ALLOWED){
            return createPatientTestResultsFragment(context, launchedFrom);
        }else {
            return TestResultsFragment.newInstance(context, launchedFrom);
        }
    }

    //MyChartWebViewFragment creation method for suppressed MO Test results whole view
    public MyChartWebViewFragment createTestResultsEmbedFragment(EncounterContext encounterContext) {
        // Differs from createTestResultsFragment in three ways: the fragment manager is built from
        // the encounter through create, the title is empty, and there is no button. No access
        // check is done.
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("epichttp", "epichttp://app/test-results"));
        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(encounterContext,
                        encounterContext,
                        encounterContext,
                        "handleepichttp",
                        parameterList),
                TestResultsFragmentManager.create(encounterContext),"", MyChartWebViewFragment.ButtonStyle.NONE,
                true
        );
        return webViewFragment;
    }

    public MyChartWebViewFragment createPatientTestResultsFragment(PatientContext context, String launchedFrom){
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("epichttp", "epichttp://app/test-results"));
        // Patient contexts fill two context slots of the web args instead of three, and
        // launchedFrom becomes the fragment title.
        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context,
                        context,
                        "handleepichttp",
                        parameterList),
                new TestResultsFragmentManager(),
                launchedFrom,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
        return webViewFragment;

    }

    /**
     * A suppressed request gets the embedded web view without any access check. Otherwise the MO
     * inpatient check chooses between the web view, titled with launchedFrom, and the native
     * fragment.
     */
    @Override
    public Fragment getInpatientTestResultsFragment(EncounterContext encounterContext, String launchedFrom, boolean isSuppressed) {
        if (encounterContext == null || encounterContext.getPatient() == null) return null;
        if (!isSuppressed){
            if (hasAccessForMOInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED){	
            return createTestResultsFragment(encounterContext, launchedFrom);	
        } else {	
                return TestResultsFragment.newInstance(encounterContext, launchedFrom);	
            }	
        } else {
            return createTestResultsEmbedFragment(encounterContext
            );
        }
    }

    /**
     * Returns null when the context is missing or MO access is not granted, so callers must handle
     * null. Otherwise it delegates to createTestResultDetailsWebFragment, which also covers a
     * blank resultId.
     */
    @Override
    public Fragment getTestResultDetailsFragment(PatientContext context, String launchedFrom, String resultId){
        if(context == null || hasAccessForMOTestResults(context) != ComponentAccessResult.ACCESS_ALLOWED){
            return null;
        }else{
            return createTestResultDetailsWebFragment(context,launchedFrom, resultId);
        }
    }

    /**
     * Canonical spelling of the order-id parameter name. It is used when building detail args and
     * when normalizing incoming parameter names.
     */
    private static final String MO_TEST_RESULTS_ORDER_ID = "orderid";

    /**
     * These query-string key names are exposed to callers; shouldUseMOTestResultDetails itself
     * reads the org-id and mode keys.
     */
    @Override
    public String getMOTestResultOrgIdQSP(){
        return "eorgid";
    }

    @Override
    public String getMOTestResultEOrderIDQSP(){
        return "eorderid";
    }

    @Override
    public String getMOTestResultModeQSP(){
        return "pageMode";
    }

    /**
     * Without MO access the answer is false. An author string holding either org-id marker is
     * parsed as a URI and qualifies only if it carries a non-blank page-mode query parameter. Any
     * other author, including a null or blank one, qualifies. Example: an author with eorgid but
     * no pageMode gives false.
     */
    @Override
    public boolean shouldUseMOTestResultDetails(PatientContext context, String author){
        if (hasAccessForMOTestResults(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return false;
        }
        if(!StringUtils.isNullOrWhiteSpace(author) && (author.contains("h2g_org_id") || author.contains(getMOTestResultOrgIdQSP()))){
            Uri authorUri = Uri.parse(author);
            String parameter = authorUri.getQueryParameter(getMOTestResultModeQSP());
            return !StringUtils.isNullOrWhiteSpace(parameter);
        }
        return true;
    }

    /**
     * Each entry must be a Parameter or the cast throws. A name matching the order-id key in any
     * case is rewritten to the lower-case form, so OrderID becomes orderid; other names are kept.
     * The args are packed into a Bundle under string keys with a close button, alert refresh on
     * and launchedFrom as the title.
     */
    @Override
    public Bundle getMOTestDetailsBundle(PatientContext context, Context launchedContext, String launchedFrom, List parameters) {
        List<Parameter> parameterList = new ArrayList<>();
        for(Object entry : parameters) {
            Parameter diy = (Parameter) entry;
            String keyString = diy.getName().equalsIgnoreCase(TestResultsComponentAPI.MO_TEST_RESULTS_ORDER_ID) ?
                    TestResultsComponentAPI.MO_TEST_RESULTS_ORDER_ID : diy.getName();
            parameterList.add(new Parameter(keyString, diy.getValue()));
        }
        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, "testresults/details", parameterList);
        Bundle launchBundle = new Bundle();
        launchBundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        launchBundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        launchBundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        launchBundle.putString("MyChartWebViewFragment.KEY_TITLE", launchedFrom);
        return launchBundle;
    }

    public MyChartWebViewFragment createTestResultDetailsWebFragment(PatientContext context, String launchedFrom, String resultId) {
        // Without a resultId, forward user to Test Results List page
        if (StringUtils.isNullOrWhiteSpace(resultId)) {
            return createPatientTestResultsFragment(context, launchedFrom);
        }else {
            // The details page gets resultId as its order id parameter.
            List<Parameter> parameterList = new ArrayList<>();
            // Example: resultId R1 yields the single parameter orderid=R1 on the
            // testresults/details route.
            parameterList.add(new Parameter(MO_TEST_RESULTS_ORDER_ID, resultId));
            MyChartWebArgs webArgs = new MyChartWebArgs(context, context, "testresults/details", parameterList);
            MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                    webArgs,
                    new TestResultsFragmentManager(),
                    launchedFrom,
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
            );
            return webViewFragment;
        }
    }
}
