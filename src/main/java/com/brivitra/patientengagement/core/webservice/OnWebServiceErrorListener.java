package com.brivitra.patientengagement.core.webservice;

/**
 * Called with the failure when a web service does not complete.
 */
public interface OnWebServiceErrorListener {
    void onWebServiceError(WebServiceFailedException exception);
}
