/*
 * Serializes the request parameters into a UTF-8 JSON object and sends it as an application/json
 * POST body, with no query string. The body bytes are cached. setRequestParameters clears the
 * cache, getRequestLength builds it on first use, and setPostContent always rebuilds it before
 * writing. A length read earlier therefore matches the written body only while the parameter map
 * stays unchanged.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Json web server request processor object, serializes the request parameters into the post body.
 */
public class JsonRequestProcessor implements IWebRequestProcessor{

    private static final String MIME_TYPE_JSON = "application/json";
    private Map<String, Object> _parameters;
    /**
     * Cached encoded body; null means it has not yet been built for the current parameters.
     */
    private byte[] _requestData;

    /**
     * The non-null entries become the members of one object, so a=1 and b=2 are sent as
     * {"a":1,"b":2}. Null values are left out, and keys are not escaped.
     */
    private void writeRequestData(){
        // Only the values go through Gson, so an Integer 1 becomes 1 and the String hi becomes
        // "hi".
        Gson gson =  GsonUtil.getGson();
        final StringBuilder stringBuilder = new StringBuilder("{");
        Object obj;
        for( final String key : _parameters.keySet() ) {
            obj = _parameters.get(key);
            if( obj != null ) {
                // A length above 1 means a member already follows the opening brace, so commas go
                // only between members.
                if (stringBuilder.length() > 1) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("\"");
                stringBuilder.append(key);
                stringBuilder.append("\":");
                stringBuilder.append(gson.toJson(obj));
            }
        }
        stringBuilder.append("}");
        try {
            _requestData = stringBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestParameters(final HashMap<String, Object> parameters) {
        _parameters = parameters;
        // Drops any body built from the earlier parameters.
        _requestData = null;
    }

    @Override
    public long getRequestLength() {
        // setRequestParameters must have been called first. An empty map gives {} and a length of
        // 2.
        if(_requestData == null) {
            writeRequestData();
        }
        return _requestData != null ? _requestData.length : 0;
    }

    @Override
    public String getQueryParams() {
        return null;
    }

    @Override
    public boolean hasPostBody() {
        return true;
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE_JSON;
    }

    @Override
    public void setPostContent(final OutputStream out) throws WebServiceFailedException{
        writeRequestData();
        try {
            BufferedOutputStream writer = new BufferedOutputStream(out);
            writer.write(_requestData);
            // Closing the buffered stream flushes the bytes and also closes out.
            writer.close();
        } catch (IOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, e, this.getClass().getName());
        } finally {
            // Closes out even when writing failed, because the interface makes this processor
            // responsible for the stream.
            if(out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
