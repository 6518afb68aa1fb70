package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The Request Format of the WebRequest
 */
public enum RequestFormat {
    /** The category's own request format applies */
    Default,

    /** The parameters are sent as JSON in the post body */
    JSON,

    /** The parameters are sent in the query string of a GET request */
    Get
}
