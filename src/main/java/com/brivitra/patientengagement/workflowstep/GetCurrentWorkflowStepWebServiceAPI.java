/*
 * Declares the factory contract for building a web service that fetches the current workflow step
 * of an encounter, identified by the given CSN and UCI values.
 */
package com.brivitra.patientengagement.workflowstep;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse;

public interface GetCurrentWorkflowStepWebServiceAPI {
    public IWebService<GetCurrentWorkflowStepResponse> createGetCurrentWorkflowStepService(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI);
}
