package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Interface for web service request object.  This is
 * used to do any manipulation of web requests before
 * putting them on the wire.  (ie Generating json, adding
 * headers, appending cookies, etc).
 *
 * Implement this interface to generate new web request
 * data.
 */
public interface IWebRequestProcessor {
    /**
     * Sets parameters input by caller as part of the request. Preferably, primitive
     * objects should be used, but classes can be created to hold more complex data.
     *
     * @param parameters
     *     Parameters to be used in the request
     */
    void setRequestParameters(HashMap<String, Object> parameters);

    /**
     * Length of request (ie. Length of BufferedWriter data)
     * @return the length of the request data in bytes
     */
    long getRequestLength();

    /**
     * Query string to add to the URL; may be null or empty when the parameters travel in the body.
     */
    String getQueryParams();

    /**
     * Content type of the post body; null when there is none.
     */
    String getMimeType();

    /**
     * When false, setPostContent is expected to write nothing.
     */
    boolean hasPostBody();

    /**
     * This method allows IRequestProcessor implementations to write content directly to the
     * request OutputStream.  The IRequestProcessor implementation is responsible for closing
     * the stream.
     *
     * @param out
     *     An OutputStream to which the implementation of
     *     writes content for the HTTP request
     */
    void setPostContent(final OutputStream out) throws WebServiceFailedException;
}
