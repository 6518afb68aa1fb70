/*
 * Builds configured web service objects for loading and saving a patient's personal notes.
 * getInstance lazily creates one shared DefaultPersonalNotesService. Its two factory methods run
 * the same steps: resolve a base URL, add a versioned path with the patient index, set the user
 * agent, authorization and context headers, choose JSON processors, and add one request parameter.
 * The two differ only in the path action, the response class, and the parameter name and value.
 * Every use of patientContext is null-guarded, so a null context still yields a service, just
 * without a patient index, authorization or context headers.
 */
package epic.mychart.android.library.healthsummary;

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
 * Internal class to create an instance of {@link IWebService} for personal notes.
 */
public class PersonalNotesServiceProvider {
    /**
     * Stays null until the first getInstance call creates the provider; later calls reuse it.
     */
    private static WebServiceProvider instance;

    /**
     * @return A singleton instance of the {@link WebServiceProvider}, lazily creating the default implementation if this has not been set.
     */
    public static WebServiceProvider getInstance() {
        if (instance == null) {
            instance = new DefaultPersonalNotesService();
        }
        return instance;
    }

    /**
     * Default implementation of the {@link WebServiceProvider} that builds the personal notes web services.
     */
    public static class DefaultPersonalNotesService implements WebServiceProvider {
        /**
         * Creates an Interconnect 2023+ web service for Personal Notes list loading.
         * @param patientContext The active patient context.  May be null.
         * @param type The type of note to load.
         * @return the web service that loads the personal notes.
         */
        @Override
        public IWebService createNoteService(PatientContext patientContext, PersonalNoteType type) {
            IWebService service = new WebService(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            // Starts null so the blank checks below fall through to the next URL source when there
            // is no context.
            String interconnectURL = null;
            // Prefer the patient's Interconnect URL, then the user's
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    interconnectURL = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                // The user's URL is used only when the patient's is null or blank. The app-wide
                // UrlProvider is used only when both are.
                if (StringUtils.isNullOrWhiteSpace(interconnectURL) &&
                        patientContext.getUser() != null) {
                    interconnectURL = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(interconnectURL)) {
                UrlProvider urlProvider = UrlProvider.getInstance();
                interconnectURL = urlProvider.getUrlString(UrlType.Interconnect);
            }

            // The version suffix is joined with an underscore, so a base of "base" becomes
            // "base_2023" before the action path is added.
            uriBuilder.encodedPath(interconnectURL + "_" + "2023");

            String personalInfoParam = "{PatientIndex}/getPersonalNotes";

            // The placeholder is replaced only when the patient exposes an index; otherwise the
            // literal "{PatientIndex}" stays in the path. With index 7, the segment becomes
            // "7/getPersonalNotes".
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                personalInfoParam = personalInfoParam.replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
            }
            // Uri.Builder.appendEncodedPath inserts the separating slash, giving a path ending
            // "base_2023/7/getPersonalNotes".
            uriBuilder.appendEncodedPath(personalInfoParam);
            service.setUrl(uriBuilder.build().toString());

            // Set user agent
            UserAgentProvider userAgentProvider = UserAgentProvider.getInstance();
            String userAgentString = userAgentProvider.getUserAgentString();
            service.setUserAgent(userAgentString);

            // Set the authorization header
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The legacy ticket type and its prefix are the defaults when no application component
            // API is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                final TokenType currentSessionTicketTokenType = applicationComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = currentSessionTicketTokenType.getAuthHeaderPrefix();
                // When the API is present, the prefix always comes from the session ticket type,
                // and any prefix other than the legacy one switches the token type to OAuth2.
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Without a user, no Authorization header is set. Otherwise the value is the prefix
            // followed directly by the user's token for the chosen type.
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }

            // Set the request headers
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The session-affinity cookie is sent only when non-blank, whereas the locale
                    // and device ID headers are added whenever a user exists.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // Set the response processor
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalNotesResponse.class, patientContext));

            // The requested note type travels as the NoteType parameter.
            service.addParameter("NoteType", type);
            return service;
        }

        /**
         * Creates an Interconnect 2023+ web service for Personal Notes save call.
         * @param patientContext The active patient context.  May be null.
         * @param notes The personal notes to save.
         * @return the web service that saves the personal notes.
         */
        @Override
        public IWebService createNotesInfoService(PatientContext patientContext, PersonalNotesInfo notes) {
            // Repeats createNoteService's URL, authorization and header steps but targets
            // savePersonalNotes, parses a SavePersonalNotesResponse and sends the notes as a
            // parameter. A change to the shared steps needs making in both methods.
            IWebService service = new WebService(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String interconnectURL = null;

            // Prefer the patient's Interconnect URL, then the user's
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    interconnectURL = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(interconnectURL) &&
                        patientContext.getUser() != null) {
                    interconnectURL = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(interconnectURL)) {
                UrlProvider urlProvider = UrlProvider.getInstance();
                interconnectURL = urlProvider.getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(interconnectURL + "_" + "2023");
            String savePersonalInfoParam = "{PatientIndex}/savePersonalNotes";

            // As in the load call, a patient without an index leaves the "{PatientIndex}"
            // placeholder in the path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                savePersonalInfoParam = savePersonalInfoParam.replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
            }

            uriBuilder.appendEncodedPath(savePersonalInfoParam);

            service.setUrl(uriBuilder.build().toString());

            // Set user agent
            UserAgentProvider userAgentProvider = UserAgentProvider.getInstance();
            String userAgentString = userAgentProvider.getUserAgentString();
            service.setUserAgent(userAgentString);

            // Set the authorization header
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The legacy type and prefix are kept unless the session ticket type reports a
            // different prefix, in which case OAuth2 is used.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                final TokenType currentSessionTicketTokenType = applicationComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = currentSessionTicketTokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }

            // Set the request headers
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

            // Set the response processor
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalNotesResponse.class, patientContext));
            // The notes object is sent under the PersonalNotesInfo parameter name.
            service.addParameter("PersonalNotesInfo", notes);
            return service;
        }

        /**
         * Private, so instances come only from getInstance in the enclosing class.
         */
        private DefaultPersonalNotesService() {

        }
    }
}
