package com.brivitra.patientengagement.core.webservice;

/**
 * Called with the processed response when a web service completes.
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T result);
}
