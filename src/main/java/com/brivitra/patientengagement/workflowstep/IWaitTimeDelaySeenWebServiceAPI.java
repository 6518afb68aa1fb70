/*
 * Declares the factory contract for a service that marks an encounter's wait-time delay as seen,
 * plus its response shape: one boolean read from the JSON "Success" field.
 */
package com.brivitra.patientengagement.workflowstep;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

public interface IWaitTimeDelaySeenWebServiceAPI {
    public IWebService<SingleWebServiceResponse> createMarkDelaySeenService(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI);
    public static class SingleWebServiceResponse {
        @SerializedName("Success")
        private boolean success;
    }
}
