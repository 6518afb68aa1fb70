/*
 * Turns a MyChart JSON reply into the configured response class. The parent class first handles
 * the MyChart headers. Then a Gson instance obtained for this type reads the whole body into that
 * type. EmptyResponse is a special case in which no body is parsed. A parsed object that
 * implements IResponseHeaderListener also receives the session affinity cookie taken from the
 * headers.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * MyChart Json web server response processor object, fully wraps and handles MyChart response objects.
 *
 * @param <T> The type of response object that this processor will generate.
 */
public class MyChartJsonResponseProcessor<T> extends MyChartResponseProcessor<T> {
    private static final String MIME_TYPE_JSON = "application/json";
    private Class<T> _type;

    public MyChartJsonResponseProcessor(final Class<T> type, @Nullable UserContext userContext){
        super(userContext);
        setResponseType(type);
    }

    @Override
    public void setResponseType(final Class<T> type) {
        _type = type;
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE_JSON;
    }

    @Override
    public T getResponse(InputStream response, Map<String, List<String>> responseHeaders) throws WebServiceFailedException {
        // Runs before the EmptyResponse shortcut, so header handling happens even for replies
        // whose body is ignored.
        handleMyChartHeaders(responseHeaders);
        if(_type == EmptyResponse.class) {
            // Returned without reading the body.
            return (T) new EmptyResponse();
        }
        Gson gson = GsonUtil.getGson(_type);
        //All MyChart responses come back in this format
        BufferedReader baseReader = new BufferedReader(new InputStreamReader(response));
        T ret = null;
        try {
            // The whole body is mapped to _type, unlike the Bedside processor, which unwraps a
            // Response member; an empty body makes Gson return null.
            ret = gson.fromJson(baseReader, _type);
            if(ret instanceof IResponseHeaderListener){
                ((IResponseHeaderListener) ret).setSessionAffinityCookie(getSessionAffinityCookie(responseHeaders));
            }
        } catch (JsonSyntaxException | JsonIOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e, this.getClass().getName());
        } finally{
            try {
                baseReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when the body was empty or the literal null.
        return ret;
    }
}
