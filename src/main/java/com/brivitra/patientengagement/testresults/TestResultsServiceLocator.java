/*
 * Builds configured web-service objects for fetching test result lists through a lazily created
 * default factory. Each builder resolves a server base URL, working from the most specific context
 * object down to the global URL provider, and appends a path holding the patient index. It then
 * sets the user agent and an authorization header whose prefix and token kind come from the
 * application component. Context headers and request and response processors follow, and the two
 * newer list endpoints also get request parameters.
 */
package com.brivitra.patientengagement.testresults;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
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
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public class TestResultsServiceLocator {
    /**
     * Only getProvider assigns this field, creating the default factory on its first call.
     */
    private static TestResultsServiceFactory provider;

    public static class DefaultTestResultsServiceFactory implements TestResultsServiceFactory {

        /**
         * The private constructor means instances come only from the enclosing locator class.
         */
        private DefaultTestResultsServiceFactory() {
        }

        /**
         * Legacy list endpoint. It tolerates a null context entirely: it falls back to the global
         * URL and leaves out authorization and context headers. It uses a GET request with no body
         * parameters.
         */
        @Override
        public IWebService createTestListService(PatientContext patientContext) {
            IWebService service = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String serverUrl = null;
            // The base URL comes from the patient, then from the user if the patient's is blank,
            // then from the global provider; each blank value moves on to the next source.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    serverUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serverUrl) && patientContext.getUser() != null) {
                    serverUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
                serverUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // encodedPath keeps the URL as given without re-encoding. The empty suffix leaves the
            // base unchanged, whereas the two list endpoints append _2017.
            uriBuilder.encodedPath(serverUrl + "");
            String patientIndexPart = "{PatientIndex}/testList/";
            // The placeholder is replaced only when the patient implements IPEPatientIndex;
            // otherwise the literal {PatientIndex} stays in the path. Example: index 42 gives
            // 42/testList/.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex epatient = (IPEPatientIndex)patientContext.getPatient();
                patientIndexPart = patientIndexPart.replace("{PatientIndex}", epatient.getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(patientIndexPart);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Use Legacy mychart token type by default
            String tokenTypePrefix = "MyChart ";
            // The default is the legacy prefix with the legacy ticket. When the application
            // component is registered its prefix is used, and any prefix other than the legacy one
            // switches the token kind to OAuth2, so the prefix and token kind are chosen together.
            TokenType authTokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponent != null) {
                tokenTypePrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenTypePrefix.equals("MyChart ")) {
                    authTokenType = TokenType.OAuth2;
                }
            }

            // Authorization is set only when a user exists, and the header value is the prefix
            // directly followed by the token.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(tokenTypePrefix + patientContext.getUser().getToken(authTokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The session-affinity cookie is sent only when non-blank, so no empty Cookie
                    // header is added.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // The request is a GET, and the response is parsed as JSON into
            // TestResultListResponse, with the context handed to the response processor.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, patientContext));

            return service;
        }

        /**
         * Shares the URL, auth and header logic of createTestListService, but targets the _2017
         * base and the TestResults/List path. It sends a JSON request carrying the tracker array,
         * the external flag and the refresh flag.
         */
        @Override
        public IWebService createIncrementalTestListService(PatientContext context, IncrementalLoadingTracker[] tracker, boolean showExternal, boolean forceServerSideRefresh) {
            IWebService service = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String serverUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    serverUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serverUrl) && context.getUser() != null) {
                    serverUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
                serverUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Example: base S becomes S_2017 and, with index 42, the path ends in
            // 42/TestResults/List.
            uriBuilder.encodedPath(serverUrl + "_2017");
            String patientIndexPart = "{PatientIndex}/TestResults/List";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex epatient = (IPEPatientIndex)context.getPatient();
                patientIndexPart = patientIndexPart.replace("{PatientIndex}", epatient.getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(patientIndexPart);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Use Legacy mychart token type by default
            String tokenTypePrefix = "MyChart ";
            TokenType authTokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponent != null) {
                tokenTypePrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenTypePrefix.equals("MyChart ")) {
                    authTokenType = TokenType.OAuth2;
                }
            }

            if (context != null && context.getUser() != null) {
                service.setAuthorization(tokenTypePrefix + context.getUser().getToken(authTokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, context));
            // forceServerSideRefresh is sent under the loadCachedH2GData key rather than a key of
            // its own name.
            service.addParameter("nextLabMaps", tracker);
            service.addParameter("showExternal", showExternal);
            service.addParameter("loadCachedH2GData", forceServerSideRefresh);
            return service;
        }

        /**
         * Encounter variant: URL resolution starts at the encounter, and authorization prefers the
         * patient token over the user token. It also adds the current encounter's CSN and UCI as
         * parameters.
         */
        @Override
        public IWebService createEncounterTestListService(EncounterContext context, IncrementalLoadingTracker[] tracker, boolean showExternal, String nowEncounterCSNO, String nowEncounterUCI, boolean forceServerSideRefresh) {
            IWebService service = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String serverUrl = null;
            if (context != null) {
                // Resolution order is encounter, then patient, then user, then the global
                // provider, each consulted only while the URL found so far is blank.
                if (context.getEncounter() != null) {
                    serverUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serverUrl) && context.getPatient() != null) {
                    serverUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serverUrl) && context.getUser() != null) {
                    serverUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
                serverUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(serverUrl + "_2017");
            String patientIndexPart = "{PatientIndex}/TestResults/List";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex epatient = (IPEPatientIndex)context.getPatient();
                patientIndexPart = patientIndexPart.replace("{PatientIndex}", epatient.getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(patientIndexPart);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Use Legacy mychart token type by default
            String tokenTypePrefix = "MyChart ";
            TokenType authTokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponent != null) {
                tokenTypePrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenTypePrefix.equals("MyChart ")) {
                    authTokenType = TokenType.OAuth2;
                }
            }
            // Unlike the earlier guards, this line dereferences context and its patient directly,
            // so a null context or patient throws here. The patient's token of the header's type is
            // preferred, and the user token is used only when that token is blank.
            String token = context.getPatient().getToken(authTokenType);
            if (StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(authTokenType);
            }
            // Example: a blank patient token and user token T give the prefix followed by T. With
            // no user, the patient's blank value is appended as is.
            service.setAuthorization(tokenTypePrefix + token);

            // Context is not null-checked here; only the user and the organization are optional.
            if (context.getUser() != null) {
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            if (context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, context));
            service.addParameter("nextLabMaps", tracker);
            service.addParameter("showExternal", showExternal);
            service.addParameter("NowEncounterCSN", nowEncounterCSNO);
            service.addParameter("NowEncounterUCI", nowEncounterUCI);
            service.addParameter("loadCachedH2GData", forceServerSideRefresh);
            return service;
        }
    }

    /**
     * Creates the default factory on the first call and returns that same instance afterwards.
     */
    public static TestResultsServiceFactory getProvider() {
        if (provider == null) {
            provider = new DefaultTestResultsServiceFactory();
        }
        return provider;
    }
}
