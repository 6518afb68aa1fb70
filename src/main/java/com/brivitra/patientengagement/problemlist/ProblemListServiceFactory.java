/*
 * Builds the web service request that fetches an encounter's problem list. getServiceInstance
 * lazily creates one shared DefaultProblemListService. Its createWebService picks the base URL,
 * puts the patient index into the procedure path and sets the user agent, authorization and
 * request headers. It also installs JSON processors that parse the response into an
 * EncounterSpecificProblemArray. The base URL is the first non-blank one from the encounter, the
 * patient, the user and then the app-wide UrlProvider.
 */
package com.brivitra.patientengagement.problemlist;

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
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;

/**
 * Factory class for ProblemListService.
 */
public class ProblemListServiceFactory {

    /**
     * Null until the first getServiceInstance call, then reused by every later call.
     */
    private static ProblemListService serviceInstance;

    /**
     * @return Shared default implementation of ProblemListService, created on first use.
     */
    public static ProblemListService getServiceInstance() {
        if (serviceInstance == null) {
            serviceInstance = new DefaultProblemListService();
        }
        return serviceInstance;
    }

    /**
     * Default implementation of ProblemListService
     */
    public static class DefaultProblemListService implements ProblemListService {

        /**
         * Private, so instances come only from getServiceInstance in the enclosing class.
         */
        private DefaultProblemListService() {
        }

        @Override
        public IWebService createWebService(EncounterContext encounterContext) {
            IWebService webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String serviceURL = null;

            // Each later source is asked only while serviceURL is still null or blank, so the
            // encounter's URL takes precedence over the patient's, and the patient's over the
            // user's.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    serviceURL = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceURL) && encounterContext.getPatient() != null) {
                    serviceURL = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceURL) && encounterContext.getUser() != null) {
                    serviceURL = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Fallback used when the context is null or none of its parts yields a non-blank URL.
            if (StringUtils.isNullOrWhiteSpace(serviceURL)) {
                serviceURL = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined straight onto the base text, so a base ending in /api becomes
            // /api_2018 before the procedure path is appended.
            builder.encodedPath(serviceURL + "_2018");
            String procedurePath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProblemList";
            // The placeholder is replaced only when the patient implements IPEPatientIndex;
            // otherwise the literal {PatientIndex} stays. An index of 3 gives
            // 3/ClinicalInfo/GetEncounterSpecificProblemList.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                procedurePath = procedurePath.replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(procedurePath);

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Defaults used when no application component is registered: the legacy prefix, with
            // the legacy token type for both the patient and the user token.
            String authPrefix = "MyChart ";
            TokenType legacyTokenType = TokenType.MyChartLegacyTicket;
            TokenType userTokenType = legacyTokenType;
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider
                    .getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationAPI != null) {
                authPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // A non-legacy prefix means the user token is requested as OAuth2
                if (!authPrefix.equals("MyChart ")) {
                    userTokenType = TokenType.OAuth2;
                }
            }
            // The patient token is always requested as the legacy type; only the user fallback
            // uses userTokenType, which may be OAuth2.
            String token = encounterContext.getPatient().getToken(legacyTokenType);
            if (StringUtils.isNullOrWhiteSpace(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(userTokenType);
            }
            // Prefix and token are joined directly, so the prefix carries its own trailing space,
            // as the default does.
            webService.setAuthorization(authPrefix + token);
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
                // Locale and device ID headers are added whenever a user exists, and the cookie
                // header only when that user's session affinity cookie is non-blank.
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor gets the encounter context along with the target type
            // EncounterSpecificProblemArray.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EncounterSpecificProblemArray.class, encounterContext));

            return webService;
        }
    }
}
