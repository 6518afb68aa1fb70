package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Processes GET requests: the request parameters are appended to the url as query parameters,
 * and no post body is written.
 */
public class GetRequestProcessor implements  IWebRequestProcessor {
    /**
     * Query parameters pile up on this builder, so calling getQueryParams twice appends each
     * parameter twice.
     */
    private final Uri.Builder _builder;
    private Map<String, Object> _parameters;

    /**
     * Simple constructor. Assumes that the url in the request is complete and full-formed.
     */
    public GetRequestProcessor() {
        // An empty builder yields a query string holding only the parameters.
        _builder = new Uri.Builder();
    }

    /**
     * Constructs the GetRequestProcessor with the given Builder. Parameters will be appended to the
     * builder's query parameters when getQueryParams() is called
     * @param builder the builder to append the query parameters to
     */
    public GetRequestProcessor(Uri.Builder builder) {
        _builder = builder;
    }

    @Override
    public void setRequestParameters(final HashMap<String, Object> parameters) {
        _parameters = parameters;
    }

    @Override
    public long getRequestLength() {
        // GET requests never have a body, so the length is always zero.
        return 0;
    }

    /**
     * Gets the built query parameters.
     * @return the query string, or an empty string if no parameters were set
     */
    @Override
    public String getQueryParams() {
        if (_parameters == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
            // A null parameter value throws NullPointerException here. Order follows the HashMap's
            // iteration order, which is not insertion order.
            _builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }
        // getEncodedQuery returns the encoded query, for example "a=1&b=x%20y" for parameters a=1
        // and b="x y".
        return _builder.build().getEncodedQuery();
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public boolean hasPostBody() {
        return false;
    }

    @Override
    public void setPostContent(final OutputStream out) {
        //This is a get request, no content should be added
    }
}
