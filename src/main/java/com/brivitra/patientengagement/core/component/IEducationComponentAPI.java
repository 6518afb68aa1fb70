package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A PatientEngagementComponent that incorporates patient education: the outpatient titles and single education
 * points. The education web page broadcasts ACTION_EDUCATION_POINT_STATUS_UPDATE with the point's status.
 */
public interface IEducationComponentAPI extends IComponentAPI {

    Fragment getOutpatientEducationTitlesFragment(PatientContext patientContext, String activityTitle);

    Fragment getEducationFragment(PatientContext patientContext, String educationId, String taskId, String taskInstant,
                                  String educationName, boolean shouldLaunchMedAdvice,
                                  MyChartWebViewFragment.ButtonStyle buttonStyle, String activityTitle);

    ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext);

    ComponentAccessResult hasAccessForEducationPointActivity(PatientContext patientContext);
}
