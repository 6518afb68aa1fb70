/*
 * Declares how to build the web request that fetches a patient's share token, sending the given
 * reason along.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ShareTokenService {
    IWebService createShareTokenRequest(PatientContext patientContext, String reason);
}
