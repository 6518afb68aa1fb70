/*
 * Assembles a request that asks whether the welcome wizard must be shown, and sends no body
 * parameters. getApi lazily creates one implementation and reuses it. buildRequest picks the base
 * URL from the user or the global provider, then applies the user agent, Authorization, session
 * headers and JSON processors, and returns the object for the caller to run. The reply is decoded
 * into IsWelcomeWizardRequiredResponse.
 */
package com.brivitra.patientengagement.homepage.auxiliary.webservice;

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

public class GeneratedIsWelcomeWizardRequiredWebServiceAPI {

    /**
     * The single shared implementation, created on the first getApi call.
     */
    private static IIsWelcomeWizardRequiredWebServiceAPI instance;

    public static IIsWelcomeWizardRequiredWebServiceAPI getApi() {

        if(instance == null) {
            instance = new IsWelcomeWizardRequiredWebServiceAPIImpl();
        }
        return instance;
    }

    public static class IsWelcomeWizardRequiredWebServiceAPIImpl implements IIsWelcomeWizardRequiredWebServiceAPI {

        private IsWelcomeWizardRequiredWebServiceAPIImpl()
        {

        }

        /**
         * The declared return is the raw IWebService, so callers lose the
         * IsWelcomeWizardRequiredResponse type argument set on the object built here and must cast
         * to use it typed.
         */
        @Override
        public IWebService buildRequest(UserContext userContext) {
            IWebService<IsWelcomeWizardRequiredResponse> iWebService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

            //region URL
            String webserviceUrl = null;
            // The per-user URL is read only when the context and its user exist; otherwise the
            // global URL is used at the next step.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                webserviceUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            webserviceUrl = StringUtils.isNullOrWhiteSpace(webserviceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : webserviceUrl;
            // Base X becomes X_2025/homepage/IsWelcomeWizardRequired: the suffix goes straight
            // onto the base, and appendEncodedPath adds the slash before the two segments.
            uriBuilder.encodedPath(webserviceUrl + "_2025");
            uriBuilder.appendEncodedPath( "homepage/IsWelcomeWizardRequired");
            iWebService.setUrl(uriBuilder.build().toString());
            //endregion

            //region User Agent
            iWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //endregion

            //region Authorization
            {
                // A registered application component decides the header prefix. Only the legacy
                // prefix string keeps the legacy ticket; any other prefix sends the OAuth2 token.
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                String authPrefix = "MyChart ";
                TokenType tokenTypeToUse = TokenType.MyChartLegacyTicket;
                if(applicationComponentAPI != null) {
                    authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                    tokenTypeToUse = authPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
                }

                if (userContext != null) {
                    if (userContext.getUser() != null) {
                        iWebService.setAuthorization(authPrefix + userContext.getUser().getToken(tokenTypeToUse));
                    }
                }
            }
            //endregion

            //region Headers
            if (userContext != null) {
                // The locale and device ID headers are added whenever a user exists. The cookie
                // header is added only for a non-blank session affinity value, and the website
                // name header only when an organization is present.
                if (userContext.getUser() != null) {
                    iWebService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());

                    iWebService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    boolean sessionAffinityCookieSet = !StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie());
                    if (sessionAffinityCookieSet) {
                        iWebService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (userContext.getOrganization() != null) {
                    iWebService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            //endregion

            //region Request Processor
            {
                iWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            }
            //endregion

            //region Response Processor
            {
                // No parameters are added after this, so the request carries only its URL, headers
                // and Authorization.
                iWebService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, IsWelcomeWizardRequiredResponse.class, userContext));
            }
            //endregion
            return iWebService;
        }
    }
}
