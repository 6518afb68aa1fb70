/*
 * Builds the request object that fetches encounter-specific medications. It resolves a base URL,
 * appends the endpoint path with the patient index filled in, then sets the user agent,
 * authorization, headers and the JSON request and response processors. getInstance hands out one
 * lazily created factory, and callers add parameters and listeners to the returned service and run
 * it.
 */
package com.brivitra.patientengagement.medications;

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
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;

/**
 * Locates web services within the Medications WP component.
 * The factory is used to retrieve the correct service IWebService objects when they are needed in the
 * WP component, and the service objects will be setup as required for urls, authorization, headers, etc. before
 * being returned.
 */
public class MedicationsWebServiceLocator {

    /**
     * Assigned only inside getInstance, so every call after the first returns the same factory.
     */
    private static MedicationsWebServiceFactory instance;

    /**
     * Returns the factory object associated with the Medications WP component.
     * The default factory is created on first use.
     *
     * @return the factory associated with the Medications WP component.
     */
    public static MedicationsWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new DefaultEncounterSpecificMedicationsWebService();
        }
        return instance;
    }

    /**
     * Default factory for the Medications WP component web services.
     */
    public static class DefaultEncounterSpecificMedicationsWebService
            implements MedicationsWebServiceFactory {

        /**
         * The constructor is private, so code outside this file gets the factory through
         * getInstance rather than by constructing it.
         */
        private DefaultEncounterSpecificMedicationsWebService() {
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings ("unchecked")
        @Override
        public IWebService getEncounterSpecificMedicationsService(EncounterContext encounterContext) {
            // Build and return the service object.
            IWebService service = new WebService(false);

            Uri.Builder uriBuilder = new Uri.Builder();

            // The URL falls back from encounter to patient to user, and each step is tried only
            // while the previous result is null or whitespace. For example, a blank encounter URL
            // with a set patient URL uses the patient URL and never asks the user.
            String encounterUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    encounterUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(encounterUrl) && encounterContext.getPatient() != null) {
                    encounterUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(encounterUrl) && encounterContext.getUser() != null) {
                    encounterUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // This also covers a null encounterContext, which skips the chain above and uses the
            // application-wide URL.
            if (StringUtils.isNullOrWhiteSpace(encounterUrl)) {
                encounterUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined directly to the base URL string before the relative path is
            // appended.
            uriBuilder.encodedPath(encounterUrl + "_2018");

            String relativePath = MedicationsWebServiceConstants.RELATIVE_GET_ENCOUNTER_SPECIFIC_MEDICATIONS_ENDPOINT;
            // Only a patient that exposes an index gets the placeholder replaced; for example,
            // index 3 gives "3/ClinicalInfo/GetEncounterSpecificMedications". For any other
            // patient the path keeps the placeholder as is.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                String relativePathWithoutToken = MedicationsWebServiceConstants.RELATIVE_GET_ENCOUNTER_SPECIFIC_MEDICATIONS_ENDPOINT_WITHOUT_TOKEN;
                relativePath = relativePathWithoutToken.replace(
                        MedicationsWebServiceConstants.PATIENT_INDEX_TOKEN,
                        "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex());
            }

            uriBuilder.appendEncodedPath(relativePath);

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType patientTokenType = TokenType.MyChartLegacyTicket;
            // authType starts as the legacy prefix. Whenever the application API is present, the
            // condition below overwrites it with the session ticket's prefix, so the Authorization
            // header then carries that prefix.
            String authType = "MyChart ";
            TokenType userTokenType;
            // A session ticket prefix other than the legacy one means the user's token is an OAuth2 token.
            if (applicationComponentAPI != null
                    && !(authType = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix()).equals("MyChart ")) {
                userTokenType = TokenType.OAuth2;
            } else {
                userTokenType = patientTokenType;
            }
            // The patient token is always requested as a legacy ticket; only the user fallback
            // below can switch to the OAuth2 type.
            String encounterToken = encounterContext.getPatient().getToken(patientTokenType);
            // Fall back to the user's token when the patient has none.
            if (StringUtils.isNullOrWhiteSpace(encounterToken) && encounterContext.getUser() != null) {
                encounterToken = encounterContext.getUser().getToken(userTokenType);
            }
            service.setAuthorization(authType + encounterToken);
            if (encounterContext.getUser() != null) {
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
                // The cookie header is added only when the user's session affinity cookie is
                // non-blank, while locale and device ID are added whenever a user exists.
                if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                }
            }
            if (encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor parses JSON into GetEncounterSpecificMedicationsResponse and
            // also receives the encounter context.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(
                    ResponseFormat.JSON, GetEncounterSpecificMedicationsResponse.class, encounterContext));
            return service;
        }

    }
}
