package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.ByteArrayInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One call of the portal's XML web services, made on the calling thread by {@link CustomAsyncTask}.
 * The URL is the current server's REST address with the namespace suffix of the service version,
 * the patient index (when it is 0 or more) as a path segment, then the target path and each
 * parameter as a further path segment. The outcome, with the parsed result as its response data,
 * is read from {@link #getError()}.
 */
public class ServiceRequest {

    private static final int DEFAULT_TIMEOUT_MILLIS = 60000;

    private final String method;
    private final ServiceResponse response = new ServiceResponse();
    private boolean sessionExpired;
    private boolean useCaches;
    private boolean useGetRequest;
    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    /**
     * @param method The name of the CustomAsyncTask request this call carries out, e.g. "getList".
     */
    public ServiceRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The response of this call: successful with its result as response data, or failed.
     */
    public ServiceResponse getError() {
        return response;
    }

    /**
     * Marks the call as not made because no valid session exists; the response stays unattempted.
     */
    public void setSessionExpired(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    /**
     * Whether the HTTP cache of the connection may answer this call.
     */
    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    /**
     * Makes the calls of this request as GETs, leaving out any request body.
     */
    public void setUseGetRequest(boolean useGetRequest) {
        this.useGetRequest = useGetRequest;
    }

    /**
     * The connect and read timeout of the service calls; 0 or less keeps the default.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis > 0 ? timeoutMillis : DEFAULT_TIMEOUT_MILLIS;
    }

    //region Service calls

    public void get(String target, int pageIndex, String[] paramValues, CustomAsyncTask.Namespace namespace) {
        send("GET", buildUrl(target, paramValues, pageIndex, namespace), null, null, timeoutMillis, true);
    }

    public void getObject(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, int pageIndex, CustomAsyncTask.Namespace namespace) {
        get(target, pageIndex, paramValues, namespace);
        if (response.isSuccessful()) {
            response.setResponseData(XmlUtils.parseElement(response.getResponseBody(), elementName, itemType));
        }
    }

    public void getList(String target, String[] paramValues, Class<? extends XmlParsable> itemType, String elementName, CustomAsyncTask.Namespace namespace, int pageIndex) {
        get(target, pageIndex, paramValues, namespace);
        if (response.isSuccessful()) {
            response.setResponseData(XmlUtils.parseObjectFromString(response.getResponseBody(), elementName, itemType));
        }
    }

    /**
     * Posts the XML request body; a payload, when given, is sent in its place.
     */
    public void post(String target, String body, String payload, int pageIndex, CustomAsyncTask.Namespace namespace) {
        if (useGetRequest) {
            get(target, pageIndex, null, namespace);
            return;
        }
        String content = payload != null ? payload : body;
        send("POST", buildUrl(target, null, pageIndex, namespace), content, "text/xml; charset=utf-8", timeoutMillis, true);
    }

    public void postSync(String target, String postData, int pageIndex, CustomAsyncTask.Namespace namespace) {
        post(target, postData, null, pageIndex, namespace);
    }

    /**
     * Sends the payload with the given HTTP method and content type to a full URL.
     */
    public void postBackground(String payload, String mimeType, String fullUrl, String httpMethod, CustomAsyncTask.Namespace namespace) {
        send(StringUtils.isNullOrWhiteSpace(httpMethod) ? "POST" : httpMethod, fullUrl, payload, mimeType, DEFAULT_TIMEOUT_MILLIS, true);
    }

    public void postDataStream(String target, StreamWritable data, int pageIndex, CustomAsyncTask.Namespace namespace) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            data.writeTo(out);
            send("POST", buildUrl(target, null, pageIndex, namespace), out.toString(StandardCharsets.UTF_8.name()), "text/xml; charset=utf-8", timeoutMillis, true);
        } catch (IOException e) {
            response.setException(e);
        }
    }

    /**
     * Posts to a full URL: the parameters as a form when there are any, otherwise the body.
     */
    public void postUrl(String url, String body, Map<String, String> postParams) {
        if (postParams != null && !postParams.isEmpty()) {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                form.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            send("POST", url, form.build().getEncodedQuery(), "application/x-www-form-urlencoded", DEFAULT_TIMEOUT_MILLIS, false);
        } else {
            send("POST", url, body, "text/xml; charset=utf-8", DEFAULT_TIMEOUT_MILLIS, false);
        }
    }

    public void getUrlWithTimeout(String url, int timeoutMillis) {
        send("GET", url, null, null, timeoutMillis, false);
    }

    /**
     * Loads an image; a width or height of 0 or less keeps the image's own size in that direction
     * (scaled with the other one when that is given).
     */
    public void getImageFromUrl(String url, int imageWidth, int imageHeight) {
        HttpURLConnection connection = null;
        try {
            connection = open("GET", url, null, DEFAULT_TIMEOUT_MILLIS, false);
            int code = connection.getResponseCode();
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                response.processResponse(connection, false);
                return;
            }
            Bitmap bitmap;
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            if (bitmap == null) {
                response.setException(new IOException("The reply of " + url + " is not an image"));
                return;
            }
            response.setResponseBody(url, true);
            response.setResponseData(scale(bitmap, imageWidth, imageHeight));
        } catch (IOException | RuntimeException e) {
            response.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Signs in at the current server with the password. See {@link #authenticate}.
     */
    public void login(String username, String password, String websiteName, boolean rememberMe, String orgId, boolean autoLogin) {
        authenticate(username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, rememberMe, autoLogin, false);
    }

    /**
     * Signs in at the current server: a secondary (passcode or biometric) login sends the device
     * token, a token login the login token, and otherwise the password is sent.
     */
    public void loginWithToken(String username, String authValue, String websiteName, boolean rememberMe, String orgId, boolean autoLogin, boolean secondary, boolean isToken) {
        IAuthenticationComponentAPI.LoginRequest.AuthType authType = secondary
                ? IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN
                : isToken ? IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN : IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD;
        authenticate(username, authValue, authType, rememberMe, autoLogin, secondary);
    }

    /**
     * Calls the authenticate service of the current server (JSON, as the authentication module
     * sends it). The login result becomes the response data and, with the server's answer, is kept
     * in {@link AppConfig}; a result that lets the user in (success or an expired password) makes
     * the answer the current session.
     */
    private void authenticate(String username, String authValue, IAuthenticationComponentAPI.LoginRequest.AuthType authType, boolean rememberMe, boolean autoLogin, boolean isAlternateLogin) {
        WebServer server = WebServer.getCurrent();
        AuthenticateResponse result;
        try {
            IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(
                    server, username, authValue, authType, autoLogin, rememberMe, null, isAlternateLogin);
            result = runService(LoginWebServiceAPI.performLogin(loginRequest, answer -> { }, exception -> { }));
        } catch (RuntimeException e) {
            response.setException(e);
            return;
        }
        if (result == null) {
            return;
        }
        AuthenticationService.LoginResult loginResult = AuthenticationService.LoginResult.fromNewAuth(result.getLoginStatus());
        AppConfig.setLoginResponse(new epic.mychart.android.library.general.AuthenticateResponse(result), loginResult);
        if (loginResult == AuthenticationService.LoginResult.Success || loginResult == AuthenticationService.LoginResult.PasswordExpired) {
            AuthSessionSync.applyAuthResponse(MyChartManager.applicationContext, result, server);
        }
        response.setResponseData(loginResult);
    }

    /**
     * Loads the signed-in user's patient accesses and makes them the user's patient list; the
     * response data is the login result Success.
     */
    public void getPatientAccesses() {
        GetPatientAccessesResponse patients;
        try {
            patients = runService((WebService<GetPatientAccessesResponse>) GeneratedLoginWebServiceAPI.getApi()
                    .getPatientAccesses(AppConfig.getUserContext(), true, false));
        } catch (RuntimeException e) {
            response.setException(e);
            return;
        }
        if (patients != null) {
            AuthSessionSync.updatePatients2(patients);
            response.setResponseData(AuthenticationService.LoginResult.Success);
        }
    }

    /**
     * Loads the organization's custom strings into {@link CustomStrings}' map of the organization;
     * the response data is the organization id.
     */
    public void getCustomStrings(String orgId) {
        get("GetCustomStrings", -1, new String[]{orgId}, CustomAsyncTask.Namespace.MyChart_2010_Service);
        if (!response.isSuccessful()) {
            return;
        }
        try {
            XmlUtils.parseKeyValuesFromString("CustomString", "Key", "Value", response.getResponseBody(), CustomStrings.getStringMap(orgId));
            response.setResponseData(orgId);
        } catch (RuntimeException e) {
            response.setException(e);
        }
    }

    /**
     * Loads the phonebook file set in the preferences, the list of the organizations' servers; the
     * response data is the reply's XML.
     */
    public void getPhoneBook() {
        send("GET", AppPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook), null, null, timeoutMillis, false);
        if (response.isSuccessful()) {
            response.setResponseData(response.getResponseBody());
        }
    }

    //endregion

    /**
     * Runs one of the modules' JSON web services on this thread. Returns its parsed answer, or
     * null with the failure kept in the response.
     */
    private <T> T runService(WebService<T> service) {
        service.setupRequestProcessor();
        String url = service.getUrl();
        String query = service.getQueryParams();
        if (!StringUtils.isNullOrWhiteSpace(query)) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            for (Map.Entry<String, String> header : service.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (service.hasPostBody()) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(service.getRequestLength());
                try (OutputStream out = connection.getOutputStream()) {
                    service.populateRequestContent(out);
                }
            } else {
                connection.setRequestMethod("GET");
            }
            response.processResponse(connection, false);
            if (!response.isSuccessful()) {
                return null;
            }
            Map<String, List<String>> headers = connection.getHeaderFields();
            return service.handleResponseContent(new ByteArrayInputStream(response.getResponseBody().getBytes(StandardCharsets.UTF_8)), headers);
        } catch (Exception | WebServiceFailedException e) {
            response.setException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (width <= 0 && height <= 0) {
            return bitmap;
        }
        if (width <= 0) {
            width = Math.max(1, bitmap.getWidth() * height / Math.max(1, bitmap.getHeight()));
        } else if (height <= 0) {
            height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The URL of a service: the current server's REST address, the namespace suffix, the patient
     * index (left out when it is below 0), the target path and the parameters as path segments.
     */
    public static String buildUrl(String target, String[] paramValues, int pageIndex, CustomAsyncTask.Namespace namespace) {
        String base = WebServer.getCurrent().getUrl() + (namespace == null ? "" : namespace.get());
        Uri.Builder builder = Uri.parse(base).buildUpon();
        if (pageIndex >= 0) {
            builder.appendPath(Integer.toString(pageIndex));
        }
        if (!StringUtils.isNullOrWhiteSpace(target)) {
            builder.appendEncodedPath(target);
        }
        if (paramValues != null) {
            for (String value : paramValues) {
                builder.appendPath(value == null ? "" : value);
            }
        }
        return builder.build().toString();
    }

    private void send(String httpMethod, String url, String body, String contentType, int timeoutMillis, boolean isService) {
        HttpURLConnection connection = null;
        try {
            connection = open(httpMethod, url, contentType, timeoutMillis, isService);
            if (body != null) {
                connection.setDoOutput(true);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            response.processResponse(connection, isService && ProxyUser.getCurrentUserOrNull() != null);
        } catch (IOException | RuntimeException e) {
            response.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the connection with the headers of the portal's services: the user agent, and for
     * service calls the signed-in user's authorization, locale, device id and affinity cookie and
     * the current server's website name.
     */
    private HttpURLConnection open(String httpMethod, String url, String contentType, int timeoutMillis, boolean isService) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(httpMethod);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setUseCaches(useCaches);
        connection.setRequestProperty("User-Agent", UserAgentProvider.getInstance().getUserAgentString());
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (!isService) {
            return connection;
        }

        ProxyUser user = ProxyUser.getCurrentUserOrNull();
        if (user != null) {
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String headerPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationAPI != null) {
                headerPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!headerPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            String token = user.getToken(tokenType);
            if (!StringUtils.isNullOrWhiteSpace(token)) {
                connection.setRequestProperty("Authorization", headerPrefix + token);
            }
            if (user.getCommandLocaleString() != null) {
                connection.setRequestProperty("X-Epic-Locale", user.getCommandLocaleString());
            }
            connection.setRequestProperty("X-Epic-DeviceID", user.getDeviceID());
            if (!StringUtils.isNullOrWhiteSpace(user.getSessionAffinityCookie())) {
                connection.setRequestProperty("Cookie", user.getSessionAffinityCookie());
            }
        }
        String websiteName = WebServer.getCurrent().getWebsiteName();
        if (websiteName != null) {
            connection.setRequestProperty("X-Epic-WebsiteName", websiteName);
        }
        return connection;
    }
}
