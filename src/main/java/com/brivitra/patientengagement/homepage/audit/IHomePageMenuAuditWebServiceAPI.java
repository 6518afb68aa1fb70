/*
 * Declares the contract for reporting home-page menu actions: given a session context, a device
 * source and an array of audit events, return a request object typed to HomePageMenuAuditResponse.
 */
package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.core.webservice.annotation.WebServiceCategory;

public interface IHomePageMenuAuditWebServiceAPI {
    /**
     * uriTemplate and the namespace correspond to the AuditMenuActions segment and the _2021
     * suffix that the generated implementation builds into its URL.
     */
    @WebRequest(uriTemplate = "AuditMenuActions", serviceCategory = WebServiceCategory.MyChartMobile, myChartNamespace = MyChartNamespace.Namespace_2021)
    IWebService<HomePageMenuAuditResponse> auditMenuActions(@Context UserContext userContext, @Parameter(name = "DeviceSource") String deviceSource, @Parameter(name = "MenuActions") HomePageMenuAuditEvent[] menuActions);
}
