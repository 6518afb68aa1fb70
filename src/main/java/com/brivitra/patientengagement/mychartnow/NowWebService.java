/*
 * Declares the two request builders the Now feature uses, one for a patient's current Now context
 * and one for a feature's badge count, each returning an IWebService that has not yet run.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface NowWebService {

    IWebService createCurrentContextService(PatientContext context, boolean shouldIncludeNonOriginalFeatures);

    IWebService createBadgeCountService(String activity, EncounterContext context, String departmentId, String encounterId);

}
