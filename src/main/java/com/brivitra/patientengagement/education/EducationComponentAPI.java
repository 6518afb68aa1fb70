/*
 * Supplies the education fragments and the access checks that gate them. getEducationFragment
 * turns an optional education id into an iedID parameter, pairs the web arguments with an
 * EducationWebViewFragmentManager, and wraps both in a MyChartWebViewFragment. Both access methods
 * go through checkAccess and differ only in the feature they test.
 */
package com.brivitra.patientengagement.education;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;

/**
 * Access checks and fragment factories for patient education: the outpatient titles list, and a single education
 * point shown as the "patienteducation" portal page.
 */
public class EducationComponentAPI implements IEducationComponentAPI {

    @Override
    public Fragment getOutpatientEducationTitlesFragment(PatientContext patientContext, String activityTitle) {
        return EducationTitlesFragment.newInstance(patientContext, activityTitle);
    }

    /**
     * The education id, when given, opens that education point; the task id and instant travel with the manager
     * so its status broadcasts name the task, and the name is the subject of a medical advice request.
     */
    @Override
    public Fragment getEducationFragment(PatientContext patientContext, String educationId, String taskId, String taskInstant,
                                         String educationName, boolean shouldLaunchMedAdvice,
                                         MyChartWebViewFragment.ButtonStyle buttonStyle, String activityTitle) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        // A null or blank id adds no parameter, so the page is requested with no iedID.
        if (!StringUtils.isNullOrWhiteSpace(educationId)) {
            parameters.add(new Parameter("iedID", educationId));
        }
        // The same patient context fills both context arguments.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "patienteducation", parameters);
        EducationWebViewFragmentManager manager = new EducationWebViewFragmentManager(shouldLaunchMedAdvice, educationName,
                patientContext, taskId, taskInstant);
        return MyChartWebViewFragment.newInstance(args, manager, activityTitle, buttonStyle);
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext) {
        // The titles list checks MO_EDUCATION while a single point checks EDUCATION, so an
        // organization can allow one without the other.
        return checkAccess(patientContext, SupportedFeature.MO_EDUCATION);
    }

    @Override
    public ComponentAccessResult hasAccessForEducationPointActivity(PatientContext patientContext) {
        return checkAccess(patientContext, SupportedFeature.EDUCATION);
    }

    private ComponentAccessResult checkAccess(PatientContext patientContext, SupportedFeature feature) {
        // A null context yields a null organization, so the getPatient call on the next line runs
        // only when patientContext is not null.
        IPEOrganization organization = patientContext == null ? null : patientContext.getOrganization();
        if (organization == null || patientContext.getPatient() == null) {
            // Authentication is checked before features, so a missing patient gives
            // NOT_AUTHENTICATED even when the feature is also unavailable.
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!organization.isFeatureAvailable(feature)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
