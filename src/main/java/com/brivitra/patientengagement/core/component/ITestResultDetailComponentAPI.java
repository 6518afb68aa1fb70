package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Opens the detail of one test result, which the hosting application shows.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessToTestResultDetails(PatientContext patientContext, IOrganizationInfo fromOrganization);

    /**
     * @return The intent of the result's detail screen, or null without access to it.
     */
    Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String id,
                                     String titleName, IOrganizationInfo fromOrganization, String testResultDetailKey,
                                     String activityTitle, boolean logEncounterCsn);
}
