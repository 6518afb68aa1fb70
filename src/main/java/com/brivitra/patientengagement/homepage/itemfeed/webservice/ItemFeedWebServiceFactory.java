/*
 * Declares four builders for home-page feed web services. ItemFeedWebServices supplies the default
 * implementation, and each method returns a service configured with URL, headers, processors and
 * parameters.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ItemFeedWebServiceFactory {
    IWebService createItemFeedService(UserContext context, GetItemFeedRequest request);
    IWebService createExternalService(UserContext context, String actionAndQuerystring, boolean isExternal, String orgId);
    IWebService createPatientService(PatientContext context, String actionAndQuerystring);
    IWebService createAuditFeedItemService(UserContext context, AuditFeedItemRequest request);
}
