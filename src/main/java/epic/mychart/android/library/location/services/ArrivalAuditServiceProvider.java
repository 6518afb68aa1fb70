/*
 * Builds the web request that reports arrival events to the server; sending it is left to the
 * caller. getInstance lazily creates one DefaultArrivalAuditService and keeps it.
 * buildAuditRequest takes the base URL from the session user or a global default and appends a
 * fixed endpoint. It then picks the authorization prefix and token type from the application
 * component, adds locale, device, cookie and website headers, and attaches JSON processors with
 * the events as the single parameter.
 */
package epic.mychart.android.library.location.services;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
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

import epic.mychart.android.library.location.models.ArrivalEvent;

/**
 * Provider class for getting an implementation of ArrivalAuditService.
 */

public class ArrivalAuditServiceProvider {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ArrivalAuditService instance;

    /**
     * Return an instance of the ArrivalAuditService, creating the default implementation
     * on first use.
     *
     * @return an instance of some implementation of ArrivalAuditService
     */
    public static ArrivalAuditService getInstance() {
        if (instance == null) {
            instance = new DefaultArrivalAuditService(null);
        }
        return instance;
    }

    /**
     * Default implementation of ArrivalAuditService.
     */
    public static class DefaultArrivalAuditService implements ArrivalAuditService {

        public DefaultArrivalAuditService(AuditServiceToken token) {
            this();
        }

        private DefaultArrivalAuditService() {
        }

        /**
         * Build an IWebService that is ready to be made to notify the server of arrivals
         *
         * @return an IWebService based on the settings in this DefaultArrivalAuditService object
         */
        @Override
        public IWebService buildAuditRequest(UserContext session, ArrivalEvent[] arrivalEvents)
        {
            final boolean applyNetworkTester = true;
            IWebService request = new WebService(applyNetworkTester);

            Uri.Builder uriBuilder = new Uri.Builder();

            String urlString = null;

            // The session user's URL is used when session and user exist; if it is null or blank,
            // the global default URL replaces it.
            if (session != null && StringUtils.isNullOrWhiteSpace(urlString) && session.getUser() != null) {
                //The url for this request is based on the interconnect url for the session.
                urlString = session.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(urlString))
            {
                //Use the default interconnect url if one isn't found in the session.
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Example: a base of B becomes the path B_2022, and appendEncodedPath then adds
            // /visits/AuditArrivalEvent after it.
            uriBuilder.encodedPath(urlString + "_2022");

            final String endpoint = "visits/AuditArrivalEvent";
            uriBuilder.appendEncodedPath(endpoint);

            request.setUrl(uriBuilder.build().toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            String authPrefix;
            TokenType tokenTypeToUse;
            // Assignment inside the condition: OAuth2 is used only when the component exists and
            // its prefix differs from the legacy prefix; otherwise the legacy prefix and ticket
            // type are forced.
            if(applicationComponentAPI != null && !(authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix()).equals("MyChart ")){
                tokenTypeToUse = TokenType.OAuth2;
            } else {
                authPrefix = "MyChart ";
                tokenTypeToUse = TokenType.MyChartLegacyTicket;
            }
            // The header is the chosen prefix followed by the user's token of that type; without a
            // user no authorization is set.
            if (session != null && session.getUser() != null) {
                request.setAuthorization(authPrefix + session.getUser().getToken(tokenTypeToUse));
            }

            // Each header is added only when its source object exists, and the cookie only when it
            // is not blank.
            if (session != null) {
                if (session.getUser() != null) {
                    request.addHeader("X-Epic-Locale", session.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", session.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(session.getUser().getSessionAffinityCookie()))
                    {
                        request.addHeader("Cookie", session.getUser().getSessionAffinityCookie());
                    }
                }

                if (session.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", session.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response maps to the empty AuditArrivalResponse, so nothing from the reply body
            // is read into fields.
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ArrivalAuditService.AuditArrivalResponse.class, session));
            // The whole array goes under one parameter name.
            request.addParameter("ArrivalEvents", arrivalEvents);

            return request;
        }
    }
}
