package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;

/**
 * Builds configured web service requests for the test result lists.
 */
public interface TestResultsServiceFactory {
    IWebService createTestListService(PatientContext patientContext);
    /**
     * The encounter variant also sends the current encounter's CSN and UCI, and a null context is
     * not accepted.
     */
    IWebService createEncounterTestListService(EncounterContext context, IncrementalLoadingTracker tracker[], boolean showExternal, String nowEncounterCSNO, String nowEncounterUCI, boolean forceServerSideRefresh);
    IWebService createIncrementalTestListService(PatientContext context, IncrementalLoadingTracker[] tracker, boolean showExternal, boolean forceServerSideRefresh);
}
