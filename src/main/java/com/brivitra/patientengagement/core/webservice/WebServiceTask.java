/*
 * Runs one request per execution. doInBackground builds the URL, sets the headers, writes a body
 * when the descriptor has one, and then either returns the descriptor's parsed result or stores a
 * WebServiceFailedException in _exception and returns null. onPostExecute reads _exception to
 * choose onError or onComplete, so _descriptor and _exception carry state from the background
 * thread to the main thread. _timeout is read when the connection is opened, so setTimeout affects
 * a request only when it is called first.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Sends the request of a task descriptor over HttpURLConnection in the background, hands the
 * response to the descriptor's response handling, and reports the result or the failure back to
 * the descriptor on the main thread.
 */
class WebServiceTask<T> extends AsyncTask<IWebServiceTaskDescriptor<T>, Void, T> {
    /**
     * In milliseconds, applied to both the connect and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 60000;

    private int _timeout = DEFAULT_TIMEOUT;
    private IWebServiceTaskDescriptor<T> _descriptor;
    private WebServiceFailedException _exception;

    void setTimeout(int timeout) {
        _timeout = timeout;
    }

    @SafeVarargs
    @Override
    protected final T doInBackground(IWebServiceTaskDescriptor<T>... descriptors) {
        // Only the first descriptor is used.
        _descriptor = descriptors[0];
        HttpURLConnection connection = null;
        try {
            String url = _descriptor.getUrl();
            String query = _descriptor.getQueryParams();
            if (!StringUtils.isNullOrWhiteSpace(query)) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(_timeout);
            connection.setReadTimeout(_timeout);
            for (Map.Entry<String, String> header : _descriptor.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (_descriptor.hasPostBody()) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // getRequestLength must equal the number of bytes populateRequestContent writes.
                connection.setFixedLengthStreamingMode(_descriptor.getRequestLength());
                _descriptor.populateRequestContent(connection.getOutputStream());
            } else {
                connection.setRequestMethod("GET");
            }

            int status = connection.getResponseCode();
            // Every status outside 2xx is thrown here, so the first catch below stores it
            // unchanged.
            if (status < 200 || status >= 300) {
                throw new WebServiceFailedException(getExceptionType(status), connection.getResponseMessage(), connection);
            }
            try (InputStream stream = connection.getInputStream()) {
                // The stream is closed when the handler returns, so the handler must read all it
                // needs during this call.
                return _descriptor.handleResponseContent(stream, connection.getHeaderFields());
            }
        } catch (WebServiceFailedException e) {
            _exception = e;
        } catch (UnknownHostException e) {
            _exception = new WebServiceFailedException(WebServiceExceptionType.NoNetworkConnectionError, e, connection);
        } catch (SSLException e) {
            _exception = new WebServiceFailedException(WebServiceExceptionType.WebSecurityError, e, connection);
        } catch (SocketTimeoutException e) {
            _exception = new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, e, connection);
        } catch (IOException | RuntimeException e) {
            _exception = new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, e, connection);
        } finally {
            if (connection != null) {
                // Runs after the success return as well, so every path releases the connection.
                connection.disconnect();
            }
        }
        // Reached only after a failure has been stored.
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        // Only _exception decides the callback; a null result with no exception still goes to
        // onComplete.
        if (_exception != null) {
            _descriptor.onError(_exception);
        } else {
            _descriptor.onComplete(result);
        }
    }

    private static WebServiceExceptionType getExceptionType(int status) {
        // A 404 gives WebClientError and a 503 gives WebServerError; any status below 400 that
        // reaches here gives WebUnknownError.
        switch (status) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return WebServiceExceptionType.WebClientBadRequestError;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return WebServiceExceptionType.WebClientUnauthorizedError;
            case 429:
                return WebServiceExceptionType.TooManyRequestsError;
            default:
                if (status >= 400 && status < 500) {
                    return WebServiceExceptionType.WebClientError;
                } else if (status >= 500) {
                    return WebServiceExceptionType.WebServerError;
                }
                return WebServiceExceptionType.WebUnknownError;
        }
    }
}
