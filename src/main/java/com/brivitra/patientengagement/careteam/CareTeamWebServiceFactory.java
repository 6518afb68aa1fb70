/*
 * Builds and returns configured web-service requests for care-team data: encounter-specific
 * provider lists, provider bio details, outpatient providers and a provider care-team status
 * update. Each method of the nested default implementation follows the same sequence. It picks a
 * base URL from the most specific context level that has one, appends a version suffix and an
 * endpoint path carrying the patient index, then sets the user agent, authorization, session
 * headers, JSON request and response processors and named parameters. The methods read shared
 * singletons for the URL, the user agent and the application component but keep no state of their
 * own, and callers reach the implementation only through getInstance.
 */
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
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

/**
 * Factory class to provide instances of ICareTeamWebServiceAPI.
 */
public class CareTeamWebServiceFactory {

    /**
     * Each method creates a new WebService on every call, so two requests returned from here never
     * share headers, parameters or processors with each other.
     */
    public static class DefaultCareTeamWebServiceAPI implements ICareTeamWebServiceAPI {

        /**
         * Because the constructor is private, code outside this factory can only get the default
         * implementation through getInstance below.
         */
        private DefaultCareTeamWebServiceAPI() {}

        /**
         * Builds the encounter-specific provider-list request on the "_2019" service version,
         * parsed into GetEncounterSpecificProvidersResponse. It differs from
         * getEncounterSpecificProviders only in that suffix and in the response class; the
         * endpoint path and parameters are the same.
         */
        @Override
        public IWebService getProviderBioDetailsWithStatus(EncounterContext encounterContext, String providerID, String providerContactID, boolean isPrimaryProvider) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            // Base URL lookup falls through encounter, then patient, then user. Each later level
            // is consulted only while the value so far is null or blank, so a blank URL on the
            // encounter does not stop the search.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // This is the last resort: the app-wide URL of the same type, used when the context is
            // null or every level gave a null or blank value.
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2019");
            // The index is substituted only when the patient implements IPEPatientIndex. For any
            // other patient, or a null context, the literal "{PatientIndex}" placeholder stays in
            // the path. With index 7 the endpoint becomes
            // "7/ClinicalInfo/GetEncounterSpecificProviders".
            String endpointUrl = (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders".replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex()) : "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // These are the authorization defaults: a legacy ticket and the literal default
            // prefix. They are kept unchanged when no application component is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // The patient token is always requested as a legacy ticket; only the user token follows the prefix
            TokenType userTokenType = tokenType;

            // The application component is looked up on each call rather than held here, so the
            // prefix reflects its session-ticket token type at the moment the request is built.
            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // The comparison is an exact string match. Any prefix other than the default
                // literal, including one differing only in case or spacing, makes the user token
                // be requested as OAuth2; an equal prefix keeps the legacy ticket.
                userTokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // The context and its patient are dereferenced here with no null check. Both must
            // therefore be non-null by this point, even though the URL steps above accept a null
            // context.
            String token = encounterContext.getPatient().getToken(tokenType);

            // The user token is the fallback only when the patient token is null or blank. Its
            // type comes from the prefix check above, not from tokenType.
            if (StringUtils.isNullOrWhiteSpace(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(userTokenType);
            }

            // The prefix is prepended to whichever token was found. If both lookups return null,
            // string concatenation makes the header end in the text "null".
            webService.setAuthorization(authPrefix + token);
            // The locale and device-ID headers come only from the user; without a user, neither
            // header is set.
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID",encounterContext.getUser().getDeviceID());
                // The cookie header is added only when the user holds a non-blank session-affinity
                // value. Without one, no Cookie header is set here.
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            // The website-name header does not depend on the user. It is set whenever the context
            // has an organization.
            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName",encounterContext.getOrganization().getWebsiteName());
            }
            // The JSON request processor is what turns the named parameters added below into the
            // request body format.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is tied to both the expected result class and the encounter
            // context it receives. Changing either here changes how the reply is parsed for this
            // request only.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProvidersResponse.class, encounterContext));
            // The wire names differ from the Java parameter names: providerID goes out as
            // NowEncounterCSN and providerContactID as NowEncounterUCI. Renaming the Java
            // parameters therefore leaves the request unchanged.
            webService.addParameter("NowEncounterCSN", providerID);
            webService.addParameter("NowEncounterUCI", providerContactID);
            webService.addParameter("ShouldGetRTLSProviders", isPrimaryProvider);
            return webService;
        }

        /**
         * Builds the outpatient provider-list request on the "_2016" version, parsed into
         * GetOutpatientProvidersResponse. Unlike the encounter methods, it resolves its URL from
         * patient then user only, and it authenticates with the user token alone.
         */
        @Override
        public IWebService getOutpatientProviders(PatientContext patientContext, String[] sources, String[] actions, boolean showExternal, boolean isPrimaryStandalone) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            // Every access to patientContext in this method is guarded. A null context still
            // yields a request with the app-wide URL and the placeholder path, but with no
            // authorization and no context headers.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            
            builder.encodedPath(baseUrl + "_2016");
            String endpointUrl = (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/GetProviders".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/ClinicalInfo/GetProviders";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";

            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Here the single tokenType itself switches. A non-default prefix requests the
                // user token as OAuth2, and the default prefix keeps the legacy ticket; no patient
                // token is ever tried.
                tokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // Without a user, no Authorization value is set at all, not even the bare prefix.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }
            // Header rules match the encounter methods. Locale, device ID and cookie need a user,
            // and website name needs an organization.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID",patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName",patientContext.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Passing the possibly null patientContext through matches the context given to the
            // other response processors.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetOutpatientProvidersResponse.class, patientContext));
            webService.addParameter("Sources", sources);
            webService.addParameter("Actions", actions);
            // showExternal and isPrimaryStandalone keep their Java names on the wire, unlike the
            // renamed parameters of the encounter methods.
            webService.addParameter("showExternal", showExternal);
            webService.addParameter("isPrimaryStandalone", isPrimaryStandalone);
            return webService;
        }

        /**
         * Builds the bio-details request on the "_2018" version against the
         * GetEncounterSpecificProviderBioDetails endpoint, parsed into
         * GetEncounterSpecificProviderBioResponse. It matches getProviderBioDetails except for
         * that version suffix.
         */
        @Override
        public IWebService getEncounterSpecificProviders2018(EncounterContext encounterContext, String providerID, String providerContactID, String included) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            // The base URL is resolved through encounter, patient and user in the same order as
            // the other encounter methods.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");
            String endpointUrl = (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails".replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex()) : "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // The patient token is always requested as a legacy ticket; only the user token follows the prefix
            TokenType userTokenType = tokenType;

            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                userTokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // The same precondition applies: a null context or patient fails at this unguarded
            // token lookup.
            String token = encounterContext.getPatient().getToken(tokenType);

            if (StringUtils.isNullOrWhiteSpace(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(userTokenType);
            }

            // If neither the patient nor the user supplies a token, the header ends in the text
            // "null".
            webService.setAuthorization(authPrefix + token);
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID",encounterContext.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName",encounterContext.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // This response class is shared with getProviderBioDetails, so both versions are
            // parsed into the same type.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProviderBioResponse.class, encounterContext));
            webService.addParameter("NowEncounterCSN", providerID);
            webService.addParameter("NowEncounterUCI", providerContactID);
            // The included argument is sent under the name ProviderID, while the providerID
            // argument is sent as NowEncounterCSN.
            webService.addParameter("ProviderID", included);
            return webService;
        }

        /**
         * Builds the encounter-specific provider-list request on the "_2018" version, parsed into
         * GetEncounterSpecificProvidersResponse2018. Its parameters match
         * getProviderBioDetailsWithStatus.
         */
        @Override
        public IWebService getEncounterSpecificProviders(EncounterContext encounterContext, String providerID, String providerContactID, boolean isPrimaryProvider) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");
            String endpointUrl = (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders".replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex()) : "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // The patient token is always requested as a legacy ticket; only the user token follows the prefix
            TokenType userTokenType = tokenType;

            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                userTokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // The context and patient must be non-null here, because this lookup has no guard.
            String token = encounterContext.getPatient().getToken(tokenType);

            if (StringUtils.isNullOrWhiteSpace(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(userTokenType);
            }

            webService.setAuthorization(authPrefix + token);
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID",encounterContext.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName",encounterContext.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Although the endpoint path matches the "_2019" provider-list method, this one parses
            // into the 2018 response class.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProvidersResponse2018.class, encounterContext));
            webService.addParameter("NowEncounterCSN", providerID);
            webService.addParameter("NowEncounterUCI", providerContactID);
            // isPrimaryProvider is sent under the name ShouldGetRTLSProviders, as in the "_2019"
            // provider-list method.
            webService.addParameter("ShouldGetRTLSProviders", isPrimaryProvider);
            return webService;
        }

        /**
         * Builds the bio-details request on the "_2019" version. The endpoint, parameters and
         * response class are the same as getEncounterSpecificProviders2018; only the suffix
         * differs.
         */
        @Override
        public IWebService getProviderBioDetails(EncounterContext encounterContext, String providerID, String providerContactID, String included) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2019");
            String endpointUrl = (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails".replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex()) : "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // The patient token is always requested as a legacy ticket; only the user token follows the prefix
            TokenType userTokenType = tokenType;

            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                userTokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // This unguarded lookup requires a non-null context and patient.
            String token = encounterContext.getPatient().getToken(tokenType);

            if (StringUtils.isNullOrWhiteSpace(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(userTokenType);
            }

            // When the patient token is blank and there is no user, the blank patient value is
            // sent after the prefix.
            webService.setAuthorization(authPrefix + token);
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID",encounterContext.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName",encounterContext.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProviderBioResponse.class, encounterContext));
            webService.addParameter("NowEncounterCSN", providerID);
            webService.addParameter("NowEncounterUCI", providerContactID);
            // included is sent as ProviderID here as well.
            webService.addParameter("ProviderID", included);
            return webService;
        }

        /**
         * Builds the care-team status update request on the "_2020" version, and its return type
         * is parameterized with UpdateProviderCareTeamStatusResponse. Context handling mirrors
         * getOutpatientProviders: the URL comes from patient then user, and authorization from the
         * user token only.
         */
        @Override
        public IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext patientContext, String providerId, ProviderCareTeamStatus status) {
            IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = "";

            // A null patientContext is accepted, since every later access to it is guarded.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2020");
            String endpointUrl = (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ?
                    "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex())
                    : "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus";
            builder.appendEncodedPath(endpointUrl);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";

            IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentApi != null) {
                authPrefix = appComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Only tokenType switches, the same as in getOutpatientProviders. The prefix check
                // decides between OAuth2 and the legacy ticket for the user token.
                tokenType = !authPrefix.equals("MyChart ") ? TokenType.OAuth2 : tokenType;
            }

            // No user means no Authorization value is set.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID",patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName",patientContext.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed into the same class that the generic return type names.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, UpdateProviderCareTeamStatusResponse.class, patientContext));
            webService.addParameter("ProviderID", providerId);
            // status is added as the enum value itself, and the JSON request processor decides how
            // it is written.
            webService.addParameter("ProviderCareTeamStatus", status);
            return webService;
        }
    }

    /**
     * Created lazily, this field stays null until the first getInstance call. Nothing in this
     * class resets it afterwards.
     */
    private static ICareTeamWebServiceAPI instance;

    /**
     * Gets the shared ICareTeamWebServiceAPI, creating the default implementation on first use.
     */
    public static ICareTeamWebServiceAPI getInstance() {
        // The first call creates the default implementation; later calls skip this branch and
        // return the same object.
        if (instance == null) {
            instance = new DefaultCareTeamWebServiceAPI();
        }

        return instance;
    }
}
