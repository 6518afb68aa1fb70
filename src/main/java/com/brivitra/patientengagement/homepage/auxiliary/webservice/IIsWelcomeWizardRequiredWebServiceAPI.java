/*
 * Declares the one factory method that turns a session context into the welcome-wizard check
 * request.
 */
package com.brivitra.patientengagement.homepage.auxiliary.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IIsWelcomeWizardRequiredWebServiceAPI {
    IWebService buildRequest(UserContext userContext);
}
