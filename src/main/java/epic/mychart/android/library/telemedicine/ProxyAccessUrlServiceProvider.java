/*
 * Builds the web service request for the remote unverified proxy access URL call, and hands out
 * one shared builder through getInstance. createService resolves a base URL from the patient, then
 * the user, then the app-wide UrlProvider. It fills the patient index into the path and picks an
 * auth prefix and token type from the application component API when one is registered. It then
 * adds headers from the user and organization and sets JSON request and response processors. A
 * null context still yields a service, built from the app-wide URL with no auth or headers.
 */
package epic.mychart.android.library.telemedicine;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A provider for ProxyAccessUrlService objects.
 */
public class ProxyAccessUrlServiceProvider {

    // Lazily created shared instance
    private static ProxyAccessUrlService instance;


    /**
     * Get an instance of the ProxyAccessUrlService.
     *
     * @return ProxyAccessUrlService.
     */
    public static ProxyAccessUrlService getInstance() {
        // The builder is created on the first call and the same object is returned on every later
        // call.
        if (instance == null) {
            instance = new DefaultProxyAccessUrlService();
        }
        return instance;
    }

    /**
     * Default implementation of ProxyAccessUrlService.
     */
    public static class DefaultProxyAccessUrlService implements ProxyAccessUrlService {

        /**
         * Private so that instances come only from getInstance.
         */
        private DefaultProxyAccessUrlService() {}

        @Override
        public IWebService createService(PatientContext context) {
            IWebService webService = new WebService(false);
            Uri.Builder uri = new Uri.Builder();
            // Resolution order: the patient's URL, then the user's URL if the patient gave none or
            // only whitespace, then the app-wide URL.
            String interconnectBaseUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    interconnectBaseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(interconnectBaseUrl) && context.getUser() != null) {
                    interconnectBaseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(interconnectBaseUrl)) {
                interconnectBaseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is appended directly to the base URL string, so it is joined without a
            // separator.
            uri.encodedPath(interconnectBaseUrl + "_2024");
            String urlString = "{PatientIndex}/Telemedicine/GetRemoteUnverifiedProxyAccessUrl";

            // If the patient does not implement IPEPatientIndex, the placeholder stays in the path
            // as is; with index 3 the path becomes
            // "3/Telemedicine/GetRemoteUnverifiedProxyAccessUrl".
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                urlString = urlString.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }

            // Appended as already encoded, so the path characters are added without further
            // escaping.
            uri.appendEncodedPath(urlString);

            webService.setUrl(uri.build().toString());
            UserAgentProvider provider = UserAgentProvider.getInstance();
            webService.setUserAgent(provider.getUserAgentString());
            // Defaults to the legacy ticket prefix and token type when no application component
            // API is registered.
            String authHeaderPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;

            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentAPI != null) {
                authHeaderPrefix = appComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the legacy one makes the user's token be requested as
                // OAuth2, so prefix and token type stay paired.
                if (!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // No Authorization header is set without a user, so the call goes out unauthenticated.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix + context.getUser().getToken(tokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The cookie header is added only when the user has a non-blank session
                    // affinity cookie.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON response is mapped onto GetUnverifiedProxyUrlResponse, with the context
            // passed along to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetUnverifiedProxyUrlResponse.class, context));
            return webService;
        }
    }
}
