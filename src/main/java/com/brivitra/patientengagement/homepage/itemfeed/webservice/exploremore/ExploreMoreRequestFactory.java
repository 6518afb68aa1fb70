package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;

/**
 * Interface for explore more services request factory.
 */
public interface ExploreMoreRequestFactory {

    /**
     * Creates a webService request that can be used by a patient explore more item.
     *
     * @param patientContext The context this explore more item will be associated with.
     * @param requestObj The audit explore more view request object containing data to be sent to the server
     * @return A request object.
     */
    IWebService createRequest(PatientContext patientContext, AuditExploreMoreViewRequest requestObj);


    /**
     * Creates a webService request that can be used by a user explore more item.
     *
     * @param userContext The context this explore more item will be associated with.
     * @param requestObj The audit explore more view request object containing data to be sent to the server
     * @return A request object.
     */
    IWebService createRequest(UserContext userContext, AuditExploreMoreViewRequest requestObj);
}
