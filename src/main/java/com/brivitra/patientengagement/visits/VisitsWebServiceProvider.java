/*
 * Builds configured web service requests for the Bedside After Visit Summary endpoints: one
 * fetches the summaries for an encounter, the other records that the user viewed one. getFactory
 * hands out one lazily created DefaultVisitsWebServiceFactory held in a static field. Both
 * builders follow the same steps. They pick a base URL from the most specific context that has
 * one, append a suffixed path with the patient index, and choose the token type from the
 * application component. Then they add user and organization headers, set JSON processors and add
 * request parameters. The returned service is configured but not run here.
 */
package com.brivitra.patientengagement.visits;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse;

/**
 * Has only static members and is declared abstract, so it is never instantiated itself.
 */
public abstract class VisitsWebServiceProvider {

    /**
     * Null until the first getFactory call, then reused by every later call.
     */
    private static VisitsWebServiceFactory factory;

    public static VisitsWebServiceFactory getFactory() {
        if (factory == null) {
            factory = new DefaultVisitsWebServiceFactory();
        }
        return factory;
    }

    public static class DefaultVisitsWebServiceFactory implements VisitsWebServiceFactory {

        @Override
        public IWebService<GetBedsideAfterVisitSummariesResponse> getBedsideAfterVisitSummaries(EncounterContext encounterContext, String applicationId, Boolean logAuditing) {
            IWebService<GetBedsideAfterVisitSummariesResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String basePath = null;

            // The base URL falls back from the encounter to the patient to the user, each used
            // only when the previous result is null or blank. The UrlProvider default is the last
            // resort.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    basePath = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(basePath) && encounterContext.getPatient() != null) {
                    basePath = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(basePath) && encounterContext.getUser() != null) {
                    basePath = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(basePath)) {
                basePath = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix goes onto the base path itself, and appendEncodedPath adds a slash before
            // the relative path. Example: base B with patient index 3 gives
            // B_2024/3/Appointments/GetBedsideAVS.
            uriBuilder.encodedPath(basePath + "_2024");
            String path = "{PatientIndex}/Appointments/GetBedsideAVS";
            // When the patient does not implement IPEPatientIndex, the literal {PatientIndex}
            // placeholder stays in the path.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                int patientIndex = ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex();
                path = path.replace("{PatientIndex}", patientIndex + "");
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The "MyChart " prefix with legacy ticket tokens is the default when no application
            // component is registered. Any other prefix returned by the component selects OAuth2
            // tokens.
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // The patient's token is read only when a context and patient exist.
            String patientToken = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(tokenType) : null;
            // The patient's token of the header's type wins; the user's token is used only when that is blank
            // and a user exists. If both fail, the header ends with "null" or a blank token.
            String token = StringUtils.isNullOrWhiteSpace(patientToken) && encounterContext != null && encounterContext.getUser() != null ? encounterContext.getUser().getToken(tokenType) : patientToken;
            // No separator is added here, so the prefix must carry its own, as "MyChart " does
            // with its trailing space.
            webService.setAuthorization(tokenPrefix + token);
            // Locale and device ID headers are added whenever a user exists, and the cookie only
            // when it is non-blank.
            if (encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The encounter context is handed to the response processor along with the response
            // class.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBedsideAfterVisitSummariesResponse.class,
                    encounterContext));

            webService.addParameter("ApplicationID", applicationId);
            // LogAuditing is a Boolean object and is passed as given, null included.
            webService.addParameter("LogAuditing", logAuditing);

            return webService;
        }

        /**
         * Builds an IWebService to log that the user has viewed their Bedside AVS.
         *
         * @param patientContext    context generated upon successful authentication of a user.
         * @param applicationId     ID of the application.
         * @param dcsId             DCS ID sent with the request.
         * @param nowEncounterCsn   Current CSN associated to the user's encounter.
         * @param nowEncounterUci	Current UCI associated to the user's encounter.
         * @return IWebService to log that the user viewed their Bedside AVS.
         */
        @Override
        public IWebService logViewAfterVisitSummary(PatientContext patientContext, String applicationId, String dcsId, String nowEncounterCsn, String nowEncounterUci) {
            // Unlike the summaries request there is no encounter-level URL, and the response is
            // parsed into EmptyResponse.
            IWebService<EmptyResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String basePath = null;
            // The base URL falls back from the patient to the user, then to the UrlProvider
            // default.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    basePath = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(basePath) && patientContext.getUser() != null) {
                    basePath = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(basePath)) {
                basePath = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // Same layout as the summaries request but ending in LogViewAVS, for example
            // B_2024/3/Appointments/LogViewAVS.
            uriBuilder.encodedPath(basePath + "_2024");
            String path = "{PatientIndex}/Appointments/LogViewAVS";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                int patientIndex = ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex();
                path = path.replace("{PatientIndex}", patientIndex + "");
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Only the user's token is used here, never the patient's. With no user,
            // setAuthorization is not called.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, patientContext));

            // All four values are passed as given, null values included.
            webService.addParameter("ApplicationID", applicationId);
            webService.addParameter("DcsID", dcsId);
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);

            return webService;
        }

        /**
         * Private, so only the enclosing provider, through getFactory, can create instances.
         */
        private DefaultVisitsWebServiceFactory() {
        }
    }
}
