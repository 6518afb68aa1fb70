/*
 * Static factory that maps a format enum to a new request or response processor, creating a fresh
 * instance on every call. The generated web service APIs call it to configure each IWebService
 * before it runs. Formats that match no case yield null, so callers must pass a supported format.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.BedsideJsonResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * Provides implementation of request and response processors
 */
public final class WebProcessorProvider {

    /**
     * Convenience overload that passes a null UserContext.
     */
    public static<T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat responseFormat, Class<T> responseType) {
        return getResponseProcessor(responseFormat, responseType, null);
    }

    /**
     * Only the JSON and Data processors receive the context; the bedside processor gets just the
     * response type, and the Data processor ignores the type.
     */
    public static<T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat responseFormat, Class<T> responseType, UserContext context) {
        switch (responseFormat) {
            case JSON:
                // The video APIs use this case, passing VideoResponse.class and the request's own
                // context.
                return new MyChartJsonResponseProcessor<>(responseType, context);
            case JSONWrappedBedside:
                return new BedsideJsonResponseProcessor<>(responseType);
            case Data:
                return new DataResponseProcessor<>(context);
            // Any other format value returns null instead of throwing.
            default:
                return null;
        }
    }

    /**
     * Maps JSON to a JsonRequestProcessor and Get to a GetRequestProcessor, building a new one on
     * each call.
     */
    public static IWebRequestProcessor getRequestProcessor(RequestFormat requestFormat) {
        switch (requestFormat) {
            case JSON:
                return new JsonRequestProcessor();
            case Get:
                return new GetRequestProcessor();
            // An unmatched format returns null, which the caller then stores as the service's
            // request processor.
            default:
                return null;
        }
    }
}
