package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

/**
 * Interface for a class that will execute a web service.
 */
public interface IWebService<T> {
    // Set the URL for the web service
    IWebService<T> setUrl(String url);

    // Set an optional user agent
    IWebService<T> setUserAgent(String userAgent);

    // Add any parameters
    IWebService<T> addParameter(String name, Object value);

    // Add any headers
    IWebService<T> addHeader(String name, String header);

    // Set an authorization header
    IWebService<T> setAuthorization(String authHeader);

    // Set the request processor
    IWebService<T> setRequestProcessor(IWebRequestProcessor RequestProcessor);

    // Set the response processor
    IWebService<T> setResponseProcessor(IWebResponseProcessor<T> ResponseProcessor);

    // Set the listener to be called when operation completes
    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> CompleteListener);

    // Set the error listener
    IWebService<T> setErrorListener(OnWebServiceErrorListener ErrorListener);

    // Execute the web service
    void run();

    // Override the default timeout
    void setTimeout(int milliseconds);

    // This web service should be run on its own thread
    void setIsThreaded(boolean isThreaded);
}
