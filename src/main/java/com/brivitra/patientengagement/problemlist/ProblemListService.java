package com.brivitra.patientengagement.problemlist;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Base interface for classes that create web services for Problem List requests.
 */
public interface ProblemListService {
    /**
     * Create a new web service to handle a web service request for Problem List details
     *
     * @param encounterContext the encounter context supplying the service URLs, tokens and headers
     * @return an IWebService object that is pre-populated with the endpoint URL, authorization and headers
     * to be used in the web service call
     */
    IWebService createWebService(EncounterContext encounterContext);
}
