/*
 * Builds a configured web service for fetching a patient's appointment requests, and hands out one
 * shared builder for callers to use. The default builder assembles the request from the patient
 * context in stages: it resolves a base URL, appends a patient-specific endpoint, sets the user
 * agent and authorization, and adds locale, device, cookie and website headers. It then attaches
 * JSON request and response processors, so responses are read as AppointmentRequestsResponse. A
 * null context still yields a service, with the global URL, no authorization and no context
 * headers.
 */
package epic.mychart.android.library.appointments;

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

import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;

public class AppointmentRequestServiceProvider {
    /**
     * Created lazily on the first call to getAppointmentRequestService and returned unchanged by
     * every later call.
     */
    private static AppointmentRequestService service = null;
    public static AppointmentRequestService getAppointmentRequestService() {
        if(service == null) {
            service = new DefaultAppointmentRequestService();
        }

        return service;
    }

    public static class DefaultAppointmentRequestService implements AppointmentRequestService {
        @Override
        public IWebService createService(PatientContext context) {
            // Each call builds a new, independent service, so headers and URL from one context
            // never carry over to another.
            IWebService service = new WebService(false);
            //Web service URL
            Uri.Builder uriBuilder = new Uri.Builder();
            String webServiceUrl = null;
            // Base URL fallback order is the patient's Interconnect URL, then the user's, then the
            // app-wide one from UrlProvider; a blank value at any step moves on to the next
            // source.
            if (context != null) {
                if (context.getPatient() != null) {
                    webServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(webServiceUrl) && context.getUser() != null) {
                    webServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(webServiceUrl)) {
                webServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The literal suffix "_2022" is appended straight onto the resolved base URL before
            // the endpoint is added.
            uriBuilder.encodedPath(webServiceUrl + "_2022");

            String endpoint = "{PatientIndex}/GetAppointmentRequests";
            // For a patient with index 7, "{PatientIndex}/GetAppointmentRequests" becomes
            // "7/GetAppointmentRequests" and is appended to the base path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                String parameterizedEndpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
                uriBuilder.appendEncodedPath(parameterizedEndpoint);
            } else {
                uriBuilder.appendEncodedPath(endpoint);
            }
            service.setUrl(uriBuilder.build().toString());

            //User agent
            String userAgent = UserAgentProvider.getInstance().getUserAgentString();
            service.setUserAgent(userAgent);
            //Authorization
            //Fetch token type dynamically from the app
            IApplicationComponentAPI applicationComponentAPI  = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults to the legacy ticket with the "MyChart " prefix when no application
            // component is registered.
            com.brivitra.patientengagement.core.webservice.annotation.TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                // The prefix comes from the application's session-ticket token type; any prefix
                // other than "MyChart " switches the token requested from the user to OAuth2,
                // while the prefix itself is still what goes into the header.
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                //A prefix other than the legacy one means an OAuth2 token is used.
                if (!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Authorization is the prefix followed directly by the user's token, for example
            // "MyChart " plus the ticket; it is set only when a user is present.
            if (context != null && context.getUser() != null) {
                service.setAuthorization(authHeaderPrefix + context.getUser().getToken(tokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The session affinity cookie is sent only when the user has a non-blank one.
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())){
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed to the response processor along with the target type
            // AppointmentRequestsResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AppointmentRequestsResponse.class, context));
            return service;
        }
        /**
         * Private, so the enclosing provider is the only code that can create the default builder.
         */
        private DefaultAppointmentRequestService() {}
    }

}
