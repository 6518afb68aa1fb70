/*
 * Categories carried by WebServiceFailedException to say what kind of web call failure happened.
 */
package com.brivitra.patientengagement.core.webservice;

public enum WebServiceExceptionType {
    RequestParsingError,
    ResponseParsingError,
    WebSecurityError,
    WebClientError,
    WebClientBadRequestError,
    WebClientUnauthorizedError,
    WebClientConnectionError,
    WebServerError,
    WebUnknownError,
    NoNetworkConnectionError,
    CallInformationError,
    TooManyRequestsError
}
