/*
 * Builds the two JSON web-service requests for personal preferences: a save call to
 * Preferences/SavePersonalPreferences under a "_2019" path suffix and a get call to
 * Preferences/GetPersonalPreferences under "_2024". getInstance lazily creates one shared
 * DefaultPreferencesService, and the callers in PersonalPreferencesActions use it to obtain a
 * configured IWebService, attach listeners and run it. Both builders take the same steps: resolve
 * the base URL, set the user agent, choose the token type and authorization prefix, add per-user
 * and per-organization headers, then attach JSON processors.
 */
package epic.mychart.android.library.personalize;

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

import java.util.List;

/**
 * Factory for the PersonalPreferencesService instance.
 */
public class PreferencesServiceFactory {

    /**
     * Stays null until the first getInstance call; nothing shown resets it.
     */
    private static PersonalPreferencesService instance = null;

    public static PersonalPreferencesService getInstance() {
        // Only the first call constructs the default service; later calls return the same object.
        if (instance == null) {
            instance = new DefaultPreferencesService();
        }
        return instance;
    }
    /**
     * Holds no fields, and each create method builds a new WebService, so the one shared instance
     * can serve every request.
     */
    public static class DefaultPreferencesService implements PersonalPreferencesService {

        @Override
        public IWebService createSavePreferencesRequest(UserContext userContext, List<PersonalPreferences> updatedPreferencesList) {
            IWebService<SavePersonalPreferencesResponse> service = new WebService<>(false);

            Uri.Builder endpoint = new Uri.Builder();
            // Starts null, so the blank check below always passes and the user's Interconnect URL
            // is taken whenever the context has a user.
            String baseUrlType = null;

            if (userContext != null) {
                // Use the user's Interconnect URL when no base path is set.
                if (StringUtils.isNullOrWhiteSpace(baseUrlType) && userContext.getUser() != null) {
                    baseUrlType = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the app-wide Interconnect URL when there is no user URL or it is
            // blank, then appends "_2019" directly with no separator; a base ending in
            // ".../Interconnect" becomes ".../Interconnect_2019".
            endpoint.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrlType) ?
                    UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrlType) + "_2019");
            // Uri.Builder inserts a "/" between the suffixed base and this endpoint path.
            endpoint.appendEncodedPath("Preferences/SavePersonalPreferences");
            service.setUrl(endpoint.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults to the legacy ticket with the "MyChart " prefix, which is kept when no
            // application component API is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if(applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than "MyChart " switches to OAuth2, so the token fetched from
                // the user matches the header scheme; a "Bearer " prefix, for instance, would
                // select TokenType.OAuth2.
                if(!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (userContext != null && userContext.getUser() != null) {
                // Authorization is set only when a user is present; without one the request is
                // sent with no authorization header.
                service.setAuthorization(authHeaderPrefix + userContext.getUser().getToken(tokenType));
            }

            if (userContext != null) {
                if (userContext.getUser() != null){
                    service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // The Cookie header is added only when the session affinity cookie is
                    // non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                } if(userContext.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }


            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parses the reply as SavePersonalPreferencesResponse, the type the completion
            // listener in savePreferences expects.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalPreferencesResponse.class, userContext));
            // The list is sent as the JSON body under this key; each entry uses the
            // @SerializedName keys of PersonalPreferences.
            service.addParameter("UpdatedPersonalPreferencesList", updatedPreferencesList);
            return service;
        }

        /**
         * Private, so instances come only from getInstance in the enclosing class.
         */
        private DefaultPreferencesService() {
        }

        @Override
        public IWebService createGetPreferencesRequest(UserContext userContext) {
            IWebService<GetPersonalPreferencesResponse> service = new WebService<>(false);

            Uri.Builder endpoint = new Uri.Builder();
            String baseUrlType = null;

            if (userContext != null) {
                // Use the user's Interconnect URL when no base path is set.
                if (StringUtils.isNullOrWhiteSpace(baseUrlType) && userContext.getUser() != null) {
                    baseUrlType = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Uses the same fallback as the save request but appends the "_2024" suffix instead.
            endpoint.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrlType) ?
                    UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrlType) + "_2024");
            endpoint.appendEncodedPath("Preferences/GetPersonalPreferences");
            service.setUrl(endpoint.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if(applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (userContext != null && userContext.getUser() != null) {
                service.setAuthorization(authHeaderPrefix + userContext.getUser().getToken(tokenType));
            }

            if (userContext != null) {
                if (userContext.getUser() != null){
                    service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                } if(userContext.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parses the reply as GetPersonalPreferencesResponse, matching the listener in
            // refreshPreferences; unlike the save request, no parameters are added.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalPreferencesResponse.class, userContext));
            return service;
        }
    }
}
