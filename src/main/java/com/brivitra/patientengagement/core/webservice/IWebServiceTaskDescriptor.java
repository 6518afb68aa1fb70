package com.brivitra.patientengagement.core.webservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class interface for web service task objects.
 */
interface IWebServiceTaskDescriptor<T> {
    // Populate the request content stream
    void populateRequestContent(OutputStream stream) throws WebServiceFailedException;

    // Handle the response body for the specific implementation
    T handleResponseContent(InputStream stream, Map<String, List<String>> responseHeaders) throws WebServiceFailedException;

    // Called when the result has been successfully retrieved
    void onComplete(T result);

    // Called when the task fails
    void onError(WebServiceFailedException exception);

    // Get the headers that need to be populated
    HashMap<String, String> getRequestHeaders();

    // Get any necessary query parameters not included in the URL
    String getQueryParams();

    // Whether the request will have a body
    boolean hasPostBody();

    // Get the url for this task
    String getUrl();

    // Get the length of the post body
    long getRequestLength();
}
