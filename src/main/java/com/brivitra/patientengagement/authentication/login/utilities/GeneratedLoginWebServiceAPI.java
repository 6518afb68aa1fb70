/*
 * Builds ready-to-send IWebService objects for three login endpoints: federated OIDC logout, full
 * patient accesses and patient accesses. Each builder follows the same sequence. It resolves the
 * base URL from the user's Interconnect override or the UrlProvider default, then appends a
 * namespace suffix and an endpoint path. It sets the user agent, chooses the authorization prefix
 * and token type from the registered Application component, copies locale, device, cookie and
 * website headers from the UserContext, and attaches request and response processors. getApi hands
 * out one shared LoginWebServiceAPIImpl, and callers receive the configured service rather than a
 * response.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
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

@SuppressWarnings({"unused", "WeakerAccess"})
public class GeneratedLoginWebServiceAPI {

    // Shared implementation, null until the first getApi call creates it.
    private static ILoginWebServiceAPI _instance = null;

    /**
     * Use this method to get an instance of the ILoginWebServiceAPI interface.
     * @return The ILoginWebServiceAPI.
     */
    public static ILoginWebServiceAPI getApi() {
        // The first call constructs the implementation and every later call returns that same
        // object; the implementation holds no fields, so sharing it carries no state between
        // callers.
        if (_instance == null) {
            _instance = new LoginWebServiceAPIImpl();
        }
        return _instance;
    }

    // Each method builds its request by hand from the values its WebRequest declares: the endpoint
    // path matches uriTemplate, and the suffix matches myChartNamespace (_2024, _2023, or none).
    public static class LoginWebServiceAPIImpl implements ILoginWebServiceAPI {

        /**
         * Private, so code outside GeneratedLoginWebServiceAPI obtains the implementation only
         * through getApi.
         */
        private LoginWebServiceAPIImpl() {
        }

        /**
         * The flag passed to WebService is true here, matching isThreaded = true on the interface
         * declaration.
         */
        @Override
        public IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(UserContext context) {
            // region Create the Web Service
            IWebService<GetOIDCFederatedLogoutResponse> service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String userWebServiceUrl = null;
            // The per-user Interconnect URL is read only when both context and its user exist;
            // otherwise userWebServiceUrl stays null and the UrlProvider default is used.
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                userWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(userWebServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : userWebServiceUrl) + "_2024");
            uriBuilder.appendEncodedPath("authentication/getFederatedOIDCLogout");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Defaults to the legacy ticket with the literal prefix below; if an Application
            // component is registered, its session token type supplies the prefix, and any prefix
            // other than that literal switches the token lookup to OAuth2.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderPrefix = "MyChart ";
            TokenType sessionTokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    sessionTokenType = TokenType.OAuth2;
                }
            }
            // With a null context or no user, no Authorization is set on the service.
            if (context != null && context.getUser() != null) {
                service.setAuthorization(authHeaderPrefix + context.getUser().getToken(sessionTokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The session affinity cookie header is added only when the stored value is
                    // non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                // The website name header depends only on the organization, so it is added even
                // when there is no user.
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is handed to the response processor along with
            // GetOIDCFederatedLogoutResponse, the model class the JSON body is read into.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetOIDCFederatedLogoutResponse.class, context));
            // endregion
            return service;
        }

        /**
         * Same construction as getFederatedOIDCLogout except for the _2023 suffix, the
         * getFullPatientAccesses endpoint and a Get-format request processor.
         */
        @Override
        public IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(UserContext context) {
            // region Create the Web Service
            IWebService<GetPatientAccessesResponse> service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String userWebServiceUrl = null;
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                userWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(userWebServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : userWebServiceUrl) + "_2023");
            uriBuilder.appendEncodedPath("getFullPatientAccesses");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderPrefix = "MyChart ";
            TokenType sessionTokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    sessionTokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                service.setAuthorization(authHeaderPrefix + context.getUser().getToken(sessionTokenType));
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
            // Get format here, versus the JSON request processor used by the logout builder.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, context));
            // endregion
            return service;
        }

        /**
         * Differs from the other builders: the WebService flag is false, no namespace suffix is
         * added, and the two boolean flags are attached as request parameters.
         */
        @Override
        public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext context, boolean useBlobResourceTicket, boolean getRemoteSubjects) {
            // region Create the Web Service
            IWebService<GetPatientAccessesResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String userWebServiceUrl = null;
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                userWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath("" + (StringUtils.isNullOrWhiteSpace(userWebServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : userWebServiceUrl));
            uriBuilder.appendEncodedPath("patientAccesses");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderPrefix = "MyChart ";
            TokenType sessionTokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    sessionTokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                service.setAuthorization(authHeaderPrefix + context.getUser().getToken(sessionTokenType));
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
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, context));
            // Parameter names match the @Parameter names declared on
            // ILoginWebServiceAPI.getPatientAccesses.
            service.addParameter("useBlobResourceTicket", useBlobResourceTicket);
            service.addParameter("getRemoteSubjects", getRemoteSubjects);
            // endregion
            return service;
        }
    }
}
