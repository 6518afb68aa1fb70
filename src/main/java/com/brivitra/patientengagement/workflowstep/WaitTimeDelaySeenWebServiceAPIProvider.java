/*
 * Builds a configured web service call that marks an encounter's wait-time delay as seen on the
 * server, and returns it without sending it. A lazily created singleton supplies the one
 * implementation. Its factory method follows the same steps as the current-workflow-step builder:
 * it resolves the URL from the context, fills the patient index, chooses the token type and
 * prefix, adds headers, sets JSON processors and adds the encounter parameters. It differs only in
 * its URL suffix, its endpoint segment and its response type, SingleWebServiceResponse. A null
 * context, or null parts of it, are tolerated by falling back to defaults.
 */
package com.brivitra.patientengagement.workflowstep;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
 * Provides the implementation of the Wait Time DelaySeen API.
 */
public class WaitTimeDelaySeenWebServiceAPIProvider {
    /**
     * Set on the first getInstance call; every later call returns the same object.
     */
    private static IWaitTimeDelaySeenWebServiceAPI instance = null;

    public static IWaitTimeDelaySeenWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new MarkDelaySeenWebServiceImpl();
        }
        return instance;
    }

    public static class MarkDelaySeenWebServiceImpl implements IWaitTimeDelaySeenWebServiceAPI {

        /**
         * Private, so only the enclosing provider creates instances, through getInstance.
         */
        private MarkDelaySeenWebServiceImpl() {
        }

        @Override
        public IWebService<IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse> createMarkDelaySeenService(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // Sources are tried encounter first, then patient, then user. Each is asked only while
            // the URL is still null or whitespace, and the application-wide Interconnect URL is
            // the last resort.
            if (context != null) {
                if (context.getEncounter() != null) {
                    url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(url)) { // fall back to the default Interconnect url
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is concatenated directly onto the base. For patient index 12, the built
            // string is base + "_2024/12/markDelaySeen", with appendEncodedPath supplying the
            // slash.
            String unformattedUrl = url + "_2024";
            builder.encodedPath(unformattedUrl);
            String unformattedPath = "{PatientIndex}/markDelaySeen";
            String formattedPath;
            // Only a patient implementing IPEPatientIndex has its index substituted; for any other
            // patient, or a null context, the placeholder text stays in the path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                formattedPath = unformattedPath.replace("{PatientIndex}",
                        "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            } else {
                formattedPath = unformattedPath;
            }
            builder.appendEncodedPath(formattedPath);
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //set auth token
            TokenType tokenType;
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderPrefix = "MyChart ";
            // The condition both stores the application's prefix and compares it with the default.
            // A different prefix selects OAuth2; no application component, or an equal prefix,
            // leaves the default prefix with the legacy ticket type.
            if (applicationAPI != null && !(authHeaderPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix()).equals("MyChart ")) {
                tokenType = TokenType.OAuth2;
            } else {
                tokenType = TokenType.MyChartLegacyTicket;
            }
            // the patient's token is tried first, then the user's token
            String authToken = (context != null && context.getPatient() != null) ? context.getPatient().getToken(tokenType) : null;
            // The user's token is used only when the patient's token is blank; both use
            // the token type chosen above.
            if (StringUtils.isNullOrWhiteSpace(authToken) && context != null && context.getUser() != null) {
                authToken = context.getUser().getToken(tokenType);
            }
            // The header value is the chosen prefix followed directly by the token, so it relies
            // on the prefix carrying any needed spacing.
            service.setAuthorization(authHeaderPrefix + authToken);
            // The user supplies the locale and device ID headers, and the cookie header is sent
            // only for a non-blank session affinity cookie.
            if (context != null && context.getUser() != null) {
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            if (context != null && context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Responses are parsed as JSON into SingleWebServiceResponse, with the context handed
            // to the processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, context));
            // Both identifiers are passed through as received, with no validation here.
            service.addParameter("NowEncounterCSN", nowEncounterCSN);
            service.addParameter("NowEncounterUCI", nowEncounterUCI);
            return service;
        }

    }
}
