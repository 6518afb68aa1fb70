/*
 * Describes a failed web call with its category, an optional cause, description and connection.
 * Every constructor delegates to the four-argument one. That constructor also builds and sends a
 * ReportableIssue unless reporting is switched off or ruled out for the connection. getMessage
 * combines the category name with the description.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.ReportableIssue;

import java.net.HttpURLConnection;

/**
 * Extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
public class WebServiceFailedException extends Throwable {

    /**
     * Static and shared by all instances; when true, construction skips issue reporting.
     */
    public static boolean isUnitTesting = false;

    private final WebServiceExceptionType _exceptionType;
    private final Throwable _sourceException;
    private final String _customDescription;
    private final HttpURLConnection _connection;

    public WebServiceFailedException(WebServiceExceptionType exceptionType) {
        this(exceptionType, null, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, String customDescription) {
        this(exceptionType, null, customDescription, null);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, Throwable sourceException) {
        this(exceptionType, sourceException, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, HttpURLConnection connection) {
        this(exceptionType, null, null, connection);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, Throwable sourceException, String customDescription) {
        this(exceptionType, sourceException, customDescription, null);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, String customDescription, HttpURLConnection connection) {
        this(exceptionType, null, customDescription, connection);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, Throwable sourceException, HttpURLConnection connection) {
        this(exceptionType, sourceException, null, connection);
    }

    public WebServiceFailedException(WebServiceExceptionType exceptionType, Throwable sourceException, String customDescription, HttpURLConnection connection) {
        _exceptionType = exceptionType;
        _sourceException = sourceException;
        _customDescription = customDescription;
        _connection = connection;

        // Fields are assigned before this point, so the ReportableIssue built from this object
        // sees them set. Reporting is skipped when
        // ReportableIssue.isConnectionTheReportableRequest returns true for the connection, which
        // may be null.
        if(!(ReportableIssue.isConnectionTheReportableRequest(connection))  && !isUnitTesting) {
            ReportableIssue reportableIssue = new ReportableIssue(this);
            reportableIssue.prepareAndSend();
        }
    }

    public HttpURLConnection getConnection() { return _connection; }

    public String getCustomDescription() {
        return _customDescription;
    }

    @Override
    public String getMessage() {
        // For example, type WebClientError with description "timeout" gives "WebClientError:
        // timeout"; the source exception is not included.
        String exceptionTypeString = _exceptionType.name();
        if(_customDescription != null) {
            exceptionTypeString += ": " + _customDescription;
        }

        return exceptionTypeString;
    }

    public Throwable getSourceException() {
        return _sourceException;
    }

    public WebServiceExceptionType getType() {
        return _exceptionType;
    }
}
