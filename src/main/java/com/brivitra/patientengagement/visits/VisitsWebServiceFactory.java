package com.brivitra.patientengagement.visits;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse;

/**
 * A factory class that returns visits feature specific WebServices.
 */
public interface VisitsWebServiceFactory {

    /**
     * Builds an IWebService to get the AVS's associated to a specific encounter.
     *
     * @param encounterContext  EncounterContext generated upon successful authentication of a user.
     * @param applicationId     ID of the application.
     * @param logAuditing       Indicates if this action should be audited.
     * @return IWebService to get a list of AVS's associated with the patient's Encounter.
     */
    IWebService<GetBedsideAfterVisitSummariesResponse> getBedsideAfterVisitSummaries(EncounterContext encounterContext, String applicationId, Boolean logAuditing);

    /**
     * Builds an IWebService to log that the user has viewed their Bedside AVS.
     *
     * @param patientContext    context generated upon successful authentication of a user.
     * @param applicationId     ID of the application.
     * @param dcsId             DCS ID sent with the request.
     * @param nowEncounterCsn   Current CSN associated to the user's encounter.
     * @param nowEncounterUci      Current UCI associated to the user's encounter.
     * @return IWebService to log that the user viewed their Bedside AVS.
     */
    IWebService logViewAfterVisitSummary(PatientContext patientContext, String applicationId, String dcsId, String nowEncounterCsn, String nowEncounterUci);
}
