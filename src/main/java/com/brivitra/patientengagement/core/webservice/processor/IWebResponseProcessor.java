package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interface for web service response objects.  This is
 * used to do any manipulation of web server response data
 * after HTTPWebServer gets it into an input stream
 *
 * Implement this interface to turn a web server response
 * into a new object.
 */
public interface IWebResponseProcessor<T> {


    /**
     * No-op by default; only processors that deserialize to a class need to override it.
     */
    default void setResponseType(final Class<T> type) {
    }

    /**
     * This method parses the HTTP response data into a response
     * object of type T.  HTTP errors are detected by checking
     * http status codes as well as by checking user-implemented
     * error criteria.
     *
     * @param response
     *     An InputStream of data captured from the HTTP
     *     response
     * @param responseHeaders
     *     A map of HTTP headers (where header values are a list of strings)
     * @throws WebServiceFailedException if the response could not be processed
     */
    default T getResponse(InputStream response, Map<String, List<String>> responseHeaders) throws WebServiceFailedException {
        // Ignores the stream and returns null unless overridden.
        return null;
    }

    /**
     * Returns the mime type of the response
     * @return the mime type
     */
    default String getMimeType() {
        return "*/*";
    }
}
