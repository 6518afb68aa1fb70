/*
 * Builds request objects for the infection-control endpoints, one factory method per endpoint, and
 * the request is not sent here. A single implementation is shared and created lazily on first use.
 * Every method runs the same steps: resolve a base URL, append a fixed suffix and an endpoint
 * path, and fill in the patient index when it is known. It then sets the user agent and
 * authorization, adds session headers, and attaches JSON request and response processors typed to
 * that endpoint's model. Last, it adds the caller's arguments as named parameters. Apart from the
 * singleton, calls share no state, and each returns a new WebService.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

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
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileCovidVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;

import java.util.List;

/**
 * A provider to get an IInfectionControlWebServiceProvider object.
 */
public class InfectionControlWebServiceProvider {

    /**
     * Holds the one shared implementation. It stays null until the first getInstance call, and
     * nothing in this class resets it.
     */
    private static IInfectionControlWebServiceProvider instance = null;

    /**
     * @return Instance.
     */
    public static IInfectionControlWebServiceProvider getInstance() {
        // The first call constructs the default implementation. Later calls return that same
        // object, so every caller shares one stateless factory.
        if (instance == null) {
            instance = new DefaultInfectionControlWebService();
        }

        return instance;
    }

    /**
     * The implementation has no fields. Each factory method's result depends only on its arguments
     * and on the process-wide providers it queries: URL, user agent, component API and web
     * processors.
     */
    public static class DefaultInfectionControlWebService implements IInfectionControlWebServiceProvider {

        /**
         * The constructor is private, so code outside InfectionControlWebServiceProvider can reach
         * this class only through getInstance.
         */
        private DefaultInfectionControlWebService() {
        }

        /**
         * Builds the GetCovidStatus request on the _2020 suffix, decoded into CovidStatus. It
         * sends Platform, LoadExternal and ClientSupportsHtgSync. The authorization prefix and
         * token type are chosen from what the application component reports, unlike the two
         * variants at the end of the class.
         */
        @Override
        public IWebService getCovidStatusWebService(PatientContext patientContext, String platform, boolean loadExternal, boolean clientSupportsHtgSync) {
            String baseUrl;
            // Each call creates a fresh WebService, so headers and parameters added here never
            // carry over between requests built by this factory.
            IWebService<CovidStatus> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            // The base URL is taken from the patient's Interconnect URL first. If that is null or
            // whitespace, the user's is used, and failing both, the global UrlProvider. A null
            // patientContext skips both context lookups.
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // The user fallback also fires when there is no patient, because baseUrl is still
                // null at this point.
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The suffix is glued directly onto the base with no separator. Example: a base of B
            // gives B_2020, but a base ending in a slash, such as B/, gives B/_2020.
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2020";
            // encodedPath takes the string as already encoded, so the base URL is not escaped
            // again. appendEncodedPath below inserts the endpoint path the same way and adds a
            // slash between the two.
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
            // The placeholder is replaced only when the patient object implements IPEPatientIndex.
            // Otherwise, including when patientContext or the patient is null, the literal
            // {PatientIndex} text stays in the path.
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                // Example: with base B and a patient index of 42, the path becomes
                // 42/InfectionControl/GetCovidStatus and the full URL is
                // B_2020/42/InfectionControl/GetCovidStatus. Concatenating with the empty string
                // turns the index into text whatever its declared type.
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            // The builder carries only the path. Request parameters are attached to the service
            // separately at the end of the method.
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The application component API may be absent. In that case the default prefix and the
            // legacy ticket token type below are used unchanged.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                // The prefix reported by the application component decides which token is
                // requested. Example: a reported prefix of Bearer plus a space differs from the
                // default, so the OAuth2 token is fetched and the header becomes that prefix
                // followed by the OAuth2 token.
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // The comparison is exact and case-sensitive, trailing space included. Any prefix
                // that differs even by case or whitespace switches the token type to OAuth2.
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Authorization is set only when a user is present. Because the prefix already ends
            // with a space, prefix and token are joined directly.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            // Locale and device ID come from the user, and the session-affinity cookie is added
            // only when non-blank. The website-name header depends only on the organization, so it
            // can be sent even when there is no user.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // Both processors use JSON. The class given to the response processor must match the
            // service's type argument, CovidStatus, since the reply is decoded into that class.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, patientContext));

            // Parameter keys are sent exactly as written, so changing a key string changes the
            // request the server receives. The booleans are added as boolean values, not text.
            service.addParameter("Platform", platform);
            service.addParameter("LoadExternal", loadExternal);
            service.addParameter("ClientSupportsHtgSync", clientSupportsHtgSync);
            return service;
        }

        /**
         * Builds the GetCovidPDF request on the _2021 suffix and decodes it into
         * GetCovidPDFResponse. The URL, authorization and header steps match
         * getCovidStatusWebService, and the only parameters are IsExternal and OrganizationID.
         */
        @Override
        public IWebService getCovidPdf(PatientContext patientContext, boolean isExternal, String organizationId) {
            String baseUrl;
            // The type argument GetCovidPDFResponse must change together with the class passed to
            // the response processor further down.
            IWebService<GetCovidPDFResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Example: base B and patient index 42 give B_2021/42/InfectionControl/GetCovidPDF.
            // This endpoint uses the _2021 suffix rather than _2020.
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2021";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidPDF";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The component lookup runs on every call. A change in the prefix the component
            // reports therefore applies to the next service built.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCovidPDFResponse.class, patientContext));

            service.addParameter("IsExternal", isExternal);
            // organizationId is added without checks, so null or empty values reach the JSON
            // request processor as they are.
            service.addParameter("OrganizationID", organizationId);
            return service;
        }

        /**
         * Builds the GetCovidBarcode request on _2021 and decodes it into GetCovidBarcodeResponse.
         * Vaccine and test-result sources are each described by an external flag plus an
         * organization ID, alongside ShouldGenerateBarcodes.
         */
        @Override
        public IWebService getBarcodeWebService(PatientContext patientContext, boolean shouldGenerateBarcodes, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId) {
            String baseUrl;
            IWebService<GetCovidBarcodeResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2021";
            builder.encodedPath(endpointUrl);
            // If the patient does not implement IPEPatientIndex, the path stays
            // {PatientIndex}/InfectionControl/GetCovidBarcode with the braces in place.
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidBarcode";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // getToken is called only inside this check, so no token is requested at all when
            // there is no user.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            // A null locale or device ID from the user is still passed to addHeader. Only the
            // cookie is filtered for blank values.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCovidBarcodeResponse.class, patientContext));

            // The five arguments map one-to-one onto parameter keys. Each source's flag and ID are
            // independent, so an external flag paired with a null organization ID is passed
            // through unchanged.
            service.addParameter("ShouldGenerateBarcodes", shouldGenerateBarcodes);
            service.addParameter("IsVaccineExternal", isVaccineExternal);
            service.addParameter("VaccineOrganizationID", vaccineOrganizationId);
            service.addParameter("IsTestResultExternal", isTestResultExternal);
            service.addParameter("TestResultsOrganizationID", testResultsOrganizationId);
            return service;
        }

        /**
         * Builds the GetCovidWalletExport request on _2021 and decodes it into
         * GetCovidWalletExportResponse. It takes the same vaccine and test-result source arguments
         * as getBarcodeWebService, without the barcode-generation flag.
         */
        @Override
        public IWebService getWalletWebService(PatientContext patientContext, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId) {
            String baseUrl;
            IWebService<GetCovidWalletExportResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // When both patient and user give blank URLs, the global Interconnect URL from
                // UrlProvider is used, so the request still gets a base even with a null
                // patientContext.
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2021";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidWalletExport";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // The token choice works as in the other factory methods: the legacy ticket unless the
            // component reports a prefix other than the default.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCovidWalletExportResponse.class, patientContext));

            // These keys match the ones used by getBarcodeWebService, so both endpoints receive
            // the vaccine and test-result sources in the same shape.
            service.addParameter("IsVaccineExternal", isVaccineExternal);
            service.addParameter("VaccineOrganizationID", vaccineOrganizationId);
            service.addParameter("IsTestResultExternal", isTestResultExternal);
            service.addParameter("TestResultsOrganizationID", testResultsOrganizationId);
            return service;
        }

        /**
         * Builds the QueryImmunizationRegistry request on _2021 and decodes it into
         * QueryImmunizationRegistryResponse. DismissQueryBanner is its only parameter.
         */
        @Override
        public IWebService getRegistryQueryWebService(PatientContext patientContext, boolean dismissQueryBanner) {
            String baseUrl;
            IWebService<QueryImmunizationRegistryResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2021";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/QueryImmunizationRegistry";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, QueryImmunizationRegistryResponse.class, patientContext));

            // getQueryAndSyncWebService sends a value under this same DismissQueryBanner key.
            service.addParameter("DismissQueryBanner", dismissQueryBanner);
            return service;
        }

        /**
         * Builds the QueryAndSyncExternalCovidVaccines request and decodes it into
         * QueryAndSyncExternalCovidVaccinesResponse. It is the only builder here on the _2022
         * suffix, and it carries six parameters, five booleans and one list.
         */
        @Override
        public IWebService getQueryAndSyncWebService(PatientContext patientContext, boolean dismissQueryBanner, boolean updateShouldIncludeHtgSync, boolean updateShouldIncludeRegistryQuery, boolean isProcessKickOff, List organizations, boolean hasVaccineSyncDisabledOrganizations) {
            String baseUrl;
            IWebService<QueryAndSyncExternalCovidVaccinesResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Example: base B and patient index 42 give
            // B_2022/42/InfectionControl/QueryAndSyncExternalCovidVaccines.
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2022";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/QueryAndSyncExternalCovidVaccines";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, QueryAndSyncExternalCovidVaccinesResponse.class, patientContext));

            service.addParameter("DismissQueryBanner", dismissQueryBanner);
            service.addParameter("UpdateShouldIncludeHtgSync", updateShouldIncludeHtgSync);
            service.addParameter("UpdateShouldIncludeRegistryQuery", updateShouldIncludeRegistryQuery);
            service.addParameter("IsProcessKickOff", isProcessKickOff);
            // organizations is a raw List with no element type, handed to the JSON request
            // processor unchanged. Its elements must be something that processor can serialize,
            // and null or empty lists are not filtered here.
            service.addParameter("Organizations", organizations);
            service.addParameter("HasVaccineSyncDisabledOrganizations", hasVaccineSyncDisabledOrganizations);
            return service;
        }

        /**
         * Builds the ReconcileCovidVaccination request on _2021 and decodes it into
         * ReconcileCovidVaccinationResponse. It sends the vaccine source, a ReconciledVaccine
         * object, a reload flag and a list of administered vaccines.
         */
        @Override
        public IWebService reconcileCovidVaccination(PatientContext patientContext, boolean isExternal, String organizationId, ReconciledVaccine reconciledVaccine, boolean reloadCovidStatus, List reconciledAdministeredVaccines) {
            String baseUrl;
            IWebService<ReconcileCovidVaccinationResponse> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // This is the same _2021 suffix used by the GetCovidPDF, GetCovidBarcode,
            // GetCovidWalletExport and QueryImmunizationRegistry builders.
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2021";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/ReconcileCovidVaccination";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ReconcileCovidVaccinationResponse.class, patientContext));

            service.addParameter("IsExternal", isExternal);
            service.addParameter("OrganizationID", organizationId);
            // The ReconciledVaccine object is added whole. Its JSON form depends on how the
            // request processor serializes that class.
            service.addParameter("ReconciledVaccine", reconciledVaccine);
            service.addParameter("ReloadCovidStatus", reloadCovidStatus);
            // The reconciledAdministeredVaccines argument is sent under the key
            // OldAdministeredVaccines. The raw list is passed through unchanged, with no element
            // type or null check.
            service.addParameter("OldAdministeredVaccines", reconciledAdministeredVaccines);
            return service;
        }

        /**
         * This builds the same GetCovidStatus request on "_2020" with the same parameters and
         * response type as getCovidStatusWebService.
         */
        @Override
        public IWebService getCovidStatusWebServiceForLegacyTicket(PatientContext patientContext, String platform, boolean loadExternal, boolean clientSupportsHtgSync) {
            String baseUrl;
            IWebService<CovidStatus> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2020";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Here the prefix and token type are fixed rather than chosen from a reported prefix
            // as in getCovidStatusWebService. The request therefore carries the legacy ticket
            // whatever prefix the application component reports.
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;

            // With a user present, the header is the default prefix followed by the user's legacy
            // ticket token.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, patientContext));

            // These are the same three parameters as getCovidStatusWebService, so a caller can
            // switch between the status builders without changing its arguments.
            service.addParameter("Platform", platform);
            service.addParameter("LoadExternal", loadExternal);
            service.addParameter("ClientSupportsHtgSync", clientSupportsHtgSync);
            return service;
        }

        /**
         * This builds the same GetCovidStatus request on "_2020" with the same parameters and
         * response type as getCovidStatusWebService.
         */
        @Override
        public IWebService getCovidStatusWebServiceForOAuth2(PatientContext patientContext, String platform, boolean loadExternal, boolean clientSupportsHtgSync) {
            String baseUrl;
            IWebService<CovidStatus> service = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String endpointUrl = (StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2020";
            builder.encodedPath(endpointUrl);
            String queryPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
            if (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(queryPath);
            } else {
                builder.appendEncodedPath(queryPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The Bearer prefix and OAuth2 token type are fixed. The header is Bearer, a space,
            // then the user's OAuth2 token, whatever prefix the component reports.
            String authPrefix = "Bearer ";
            TokenType tokenType = TokenType.OAuth2;

            // As in the other builders, a null user leaves the request without an Authorization
            // value from this method.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, patientContext));

            // The URL, headers, parameters and response type match the other two GetCovidStatus
            // builders. Among the three, only the authorization prefix and token type differ.
            service.addParameter("Platform", platform);
            service.addParameter("LoadExternal", loadExternal);
            service.addParameter("ClientSupportsHtgSync", clientSupportsHtgSync);
            return service;
        }
    }
}
