/*
 * Joins the completion callback typed to GetExtensibleLinkResponse with the error callback, so one
 * object can receive either outcome of an extensibility request.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

public interface IExtensibilityWebServiceListener extends
        OnWebServiceCompleteListener<GetExtensibleLinkResponse>,
        OnWebServiceErrorListener{
}
