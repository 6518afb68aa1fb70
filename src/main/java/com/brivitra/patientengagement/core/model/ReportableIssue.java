/*
 * Collects diagnostic details about a failed request and posts them as named JSON parameters to a
 * fixed report service. Device, OS and app details come from the no-argument constructor. Each
 * other building constructor chains to it and then fills the URL, HTTP status, organization and
 * connection type from a phonebook entry, a WebServiceFailedException or explicit values.
 * prepareAndSend builds a new WebService, adds every field plus a stack trace, and runs it, but
 * only when an organization ID is present. Instances can also travel in a Parcel, which carries
 * only a subset of the fields.
 */
package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.NetworkUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class ReportableIssue implements Parcelable, Serializable {

    /**
     * isConnectionTheReportableRequest compares a connection's URL against this value, ignoring
     * case.
     */
    private static final String EPIC_REPORT_SERVICE = "https://issue-reports.example/api/Report";

    private static final String DEVICE_PLATFORM = "Android";

    private Date _timeStamp;
    private String _orgID;
    private String _orgName;
    private String _deviceModel;
    private String _osVersion;
    private String _appVersion;
    private String _appID;
    private boolean _isInternalBuild;
    private String _url;
    private int _statusCode;
    private String _statusString;
    private WebServiceExceptionType _serviceExceptionType;
    private String _customDescription;
    private String _method;
    private String _connectionType;
    private Throwable _underlyingException;

    public ReportableIssue() {
        _timeStamp = new Date();
        _orgID = "";
        _orgName = "";
        _deviceModel = Build.MODEL;
        _osVersion = "";
        _appVersion = "";
        _appID = "";
        _isInternalBuild = false;
        _url = "";
        // A status of -1 means no response code was read. populateFromHttpURLConnection replaces
        // it only when getResponseCode succeeds.
        _statusCode = -1;
        _statusString = "";
        _serviceExceptionType = WebServiceExceptionType.WebUnknownError;
        _customDescription = "";
        _method = "";
        _connectionType = "";
        _underlyingException = null;

        _appVersion = "11.5.1";

        if (Build.VERSION.RELEASE != null) {
            // Whitespace characters become underscores, so a release string of "14 beta" is stored
            // as "14_beta"; a null release leaves the empty default.
            _osVersion = Build.VERSION.RELEASE.replaceAll("\\s", "_");
        }

        // When no application component API is registered, the app ID stays "" and the
        // internal-build flag stays false.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (applicationComponentAPI != null) {
            _appID = applicationComponentAPI.getApplicationId();
            _isInternalBuild = applicationComponentAPI.isInternalBuild();
        }
    }

    public ReportableIssue(@Nullable Context context, @Nullable IPEPhonebookEntry entry) {
        this();
        // With a null entry the object keeps only the defaults, including a blank org ID, so a
        // later prepareAndSend sends nothing.
        if (entry == null) {
            return;
        }
        _url = entry.getUrl();
        _orgID = entry.getOrgId();
        _orgName = entry.getMyChartBrandName();
        setConnectionType(context);
    }

    /**
     * The connection is read first and may set the URL, status and an exception recorded during
     * the read. The source exception assigned next replaces that recorded exception. The org ID
     * and name come from the current organization context only when it has an organization;
     * otherwise they stay "".
     */
    public ReportableIssue(@NonNull WebServiceFailedException wsfe) {
        this();
        populateFromHttpURLConnection(wsfe.getConnection());
        _underlyingException = wsfe.getSourceException();
        setErrorType(wsfe.getType());
        _customDescription = wsfe.getCustomDescription();
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPEOrganization currentOrg = organizationContext.getOrganization();
            _orgID = currentOrg.getIdentifier();
            _orgName = currentOrg.getMyChartBrandName();
        }
    }

    /**
     * Runs the exception constructor first, then takes values from the phonebook entry only for
     * blank fields. For example, if the connection supplied a URL but there was no current
     * organization, the URL is kept while the org ID and name come from the entry.
     */
    public ReportableIssue(@NonNull IPEPhonebookEntry org, @NonNull WebServiceFailedException wsfe, @Nullable Context context) {
        this(wsfe);
        _url = !StringUtils.isNullOrWhiteSpace(_url) ? _url : org.getUrl();
        _orgID = !StringUtils.isNullOrWhiteSpace(_orgID) ? _orgID : org.getOrgId();
        _orgName = !StringUtils.isNullOrWhiteSpace(_orgName) ? _orgName : org.getMyChartBrandName();
        setConnectionType(context);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Because this constructor does
     * not call this(), fields absent from the parcel, such as the method, exception type and
     * internal-build flag, keep Java defaults (null, false) rather than the no-argument defaults.
     */
    public ReportableIssue(Parcel src) {
        _timeStamp = new Date(src.readLong());
        _orgID = src.readString();
        _orgName = src.readString();
        _url = src.readString();
        _statusCode = src.readInt();
        _statusString = src.readString();
        _connectionType = src.readString();
        _deviceModel = src.readString();
        _osVersion = src.readString();
        _appVersion = src.readString();
        _appID = src.readString();
    }

    public ReportableIssue(@NonNull String url,
                           @NonNull String method,
                           int statusCode,
                           @NonNull String statusString,
                           @NonNull String orgId,
                           @NonNull Throwable ex,
                           @NonNull String connectionType) {
        this();
        _url = url;
        _method = method;
        _statusCode = statusCode;
        _statusString = statusString;
        _orgID = orgId;
        _underlyingException = ex;
        _connectionType = connectionType;
        // Set last so that explicitly supplied call details are always classified as
        // CallInformationError instead of the default WebUnknownError.
        _serviceExceptionType = WebServiceExceptionType.CallInformationError;
    }

    public String getAppID() {
        return _appID;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getCustomDescription() {
        return _customDescription;
    }

    public String getDeviceModel() {
        return _deviceModel;
    }

    public String getOSVersion() {
        return _osVersion;
    }

    public String getOrgID() {
        return _orgID;
    }

    public String getOrgName() {
        return _orgName;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Converts each frame to its toString form, keeping the order getStackTrace returns with the
     * most recent call first; causes of the exception are not included.
     */
    private ArrayList<String> parseStackTrace(Throwable ex) {
        ArrayList<String> strings = new ArrayList<>();
        for (StackTraceElement element : ex.getStackTrace()) {
            strings.add(element.toString());
        }
        return strings;
    }

    /**
     * A fresh service is built on every send: it targets the report URL, uses the shared
     * user-agent string, encodes parameters as JSON, and parses the response as a plain Object.
     */
    private WebService<ReportableIssue> getSendReportWebService() {
        WebService service = new WebService<>(true);
        service.setUrl(EPIC_REPORT_SERVICE);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setRequestProcessor(new JsonRequestProcessor());
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(Object.class, null));
        return service;
    }

    /**
     * A null connection leaves the defaults untouched. Each read is bracketed by instrumentation
     * callbacks: requestAboutToBeSent before the read, requestHarvestable after success, and
     * networkError on an IOException, which is then rethrown. Because of the rethrow, a failed
     * getResponseCode skips getResponseMessage, while the URL has already been recorded.
     */
    private void populateFromHttpURLConnection(HttpURLConnection connection) {
        try {
            if (connection == null) {
                return;
            }

            _url = String.valueOf(connection.getURL());

            InstrumentationCallbacks.requestAboutToBeSent(connection);
            try {
                _statusCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException x) {
                InstrumentationCallbacks.networkError(connection, x);
                throw x;
            }

            InstrumentationCallbacks.requestAboutToBeSent(connection);
            try {
                _statusString = connection.getResponseMessage();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException x) {
                InstrumentationCallbacks.networkError(connection, x);
                throw x;
            }
        } catch (Exception ex) {
            _underlyingException = ex;
        }
    }

    /**
     * A null context leaves the connection type as it was, which is "" straight after this().
     */
    private void setConnectionType(Context context) {
        if (context == null) {
            return;
        }
        // NetworkUtil reports 1 for mobile, 2 for Wi-Fi and 3 for VPN
        int networkType = NetworkUtil.getNetworkInfo(context);
        switch (networkType) {
            case 1:
                _connectionType = "MOBILE";
                break;
            case 2:
                _connectionType = "WIFI";
                break;
            case 3:
                _connectionType = "VPN";
                break;
            // Any other value, such as 0, is stored as the literal text "NULL", not a null
            // reference.
            default:
                _connectionType = "NULL";
                break;
        }
    }

    private void setErrorType(WebServiceExceptionType exceptionType) {
        // A null type keeps the current value, which is WebUnknownError when called from a
        // constructor.
        if (exceptionType != null) {
            _serviceExceptionType = exceptionType;
        }
    }

    /**
     * Returns false for a null connection. Otherwise the whole URL string must equal the report
     * URL apart from case, so an added query string or different path does not match.
     */
    public static boolean isConnectionTheReportableRequest(HttpURLConnection connection) {

        if (connection == null) {
            return false;
        }

        URL url = connection.getURL();
        return url.toString().equalsIgnoreCase(EPIC_REPORT_SERVICE);
    }

    public void prepareAndSend() {

        // Returns silently without building or running a service when the org ID is null or
        // whitespace.
        if (StringUtils.isNullOrWhiteSpace(getOrgID())) {
            return;
        }

        WebService<ReportableIssue> service = getSendReportWebService();
        service.addParameter("TimeStamp", _timeStamp);
        service.addParameter("IsInternalBuild", _isInternalBuild);
        service.addParameter("OrgID", _orgID);
        service.addParameter("OSVersion", _osVersion);
        service.addParameter("DeviceModel", _deviceModel);
        service.addParameter("DevicePlatform", DEVICE_PLATFORM);
        service.addParameter("AppVersion", _appVersion);
        service.addParameter("AppID", _appID);
        service.addParameter("HttpStatusCode", _statusCode);
        service.addParameter("HttpStatus", _statusString);
        service.addParameter("URL", _url);
        // Passes the enum value itself; how it is encoded is left to the JSON request processor.
        service.addParameter("ErrorType", _serviceExceptionType);
        service.addParameter("CustomDescription", _customDescription);
        service.addParameter("Method", _method);
        service.addParameter("ConnectionType", _connectionType);

        // With an exception, its stack trace is sent along with its message, and a blank message
        // is sent as null. Without one, a new Exception supplies the trace of the call path into
        // prepareAndSend, and no Message parameter is added.
        if (_underlyingException != null) {
            service.addParameter("StackTrace", parseStackTrace(_underlyingException));
            service.addParameter("Message",
                    !StringUtils.isNullOrWhiteSpace(_underlyingException.getMessage()) ?
                            _underlyingException.getMessage() : null);
        } else {
            service.addParameter("StackTrace", parseStackTrace(new Exception()));
        }

        // Runs only after every parameter has been added to the service.
        service.run();
    }

    public static final Parcelable.Creator<ReportableIssue> CREATOR = new Parcelable.Creator<ReportableIssue>() {
        public ReportableIssue createFromParcel(Parcel in) {
            return new ReportableIssue(in);
        }

        public ReportableIssue[] newArray(int size) {
            return new ReportableIssue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor's read order: timestamp as
        // milliseconds, then ten strings and ints in this sequence.
        out.writeLong(_timeStamp.getTime());
        out.writeString(_orgID);
        out.writeString(_orgName);
        out.writeString(_url);
        out.writeInt(_statusCode);
        out.writeString(_statusString);
        out.writeString(_connectionType);
        out.writeString(_deviceModel);
        out.writeString(_osVersion);
        out.writeString(_appVersion);
        out.writeString(_appID);
    }

}
