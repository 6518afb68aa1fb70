package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The Response Format of the WebRequest
 */
public enum ResponseFormat {
    /** The Default Web Service response, will have no special handling of the response.*/
    Default,

    /** Json Format to a class, subtype of BaseMyChartResponse specified by the responseType of the WebRequest*/
    JSON,

    /** A Bedside specific format which will only deserialize the 'Response' object to the supplied responseType
     * object structure*/
    JSONWrappedBedside,

    /** The entire response is serialized to the given ResponseType class rather than just the inner Response object */
    Data
}
