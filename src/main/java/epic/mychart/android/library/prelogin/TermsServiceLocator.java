/*
 * Hands out one lazily created TermsService whose implementation builds GET web services for
 * accepting or denying terms. Both public methods go through one shared builder. It picks the base
 * URL from the user's Interconnect URL or from the global UrlProvider, and appends a suffix and an
 * endpoint. It then adds the user agent, an Authorization header, user and organization headers,
 * and GET and JSON Boolean processors.
 */
package epic.mychart.android.library.prelogin;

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

public class TermsServiceLocator {
    /**
     * Cached service; stays null until the first getTermsService call fills it, and later calls
     * reuse it.
     */
    private static TermsService s_termsService;

    public static TermsService getTermsService() {
        if (s_termsService == null) {
            s_termsService = new TermsServiceImpl(null);
        }
        return s_termsService;
    }

    public static class TermsServiceImpl implements TermsService {
        /**
         * The marker argument is never read, so null is accepted; this only runs the private
         * no-argument constructor.
         */
        public TermsServiceImpl(PreloginMarker marker) {
            this();
        }

        private TermsServiceImpl() { }

        /**
         * Private method that sets up the common aspects of both the deny and accept terms webservices.
         *
         * @param userContext The required context of the current user.
         * @param baseUrlSuffix Text appended directly to the base URL.
         * @param endpoint The endpoint appended to the URL path.
         * @return The WebService used to make the webservice call.
         */
        private WebService<Boolean> returnBaseWebService(UserContext userContext, String baseUrlSuffix, String endpoint) {
            WebService<Boolean> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            // Starts empty so that the signed-in user's Interconnect URL is used when a context
            // with a user exists.
            String baseUrl = "";
            if (userContext != null && StringUtils.isNullOrWhiteSpace(baseUrl) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the app-wide Interconnect URL when there is no context or user, or
            // when the user's URL is blank.
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix joins the base string with no separator, while appendEncodedPath adds a
            // slash: base ".../ic" with suffix "_2025" and endpoint "denyTermsConditions" gives
            // ".../ic_2025/denyTermsConditions".
            builder.encodedPath(baseUrl + baseUrlSuffix);
            builder.appendEncodedPath(endpoint);

            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The legacy prefix and token type stay in use when no application component API is
            // registered.
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than "MyChart " switches the token requested from the user to
                // OAuth2; the same prefix keeps the legacy ticket.
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Without a user, the service carries no Authorization header.
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + userContext.getUser().getToken(tokenType));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // The cookie header is added only when the user holds a non-blank session
                    // affinity cookie.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            // Sets up a GET request; the JSON response is read as a Boolean, with the context
            // passed to the response processor.
            webService.setRequestProcessor(WebProcessorProvider.<Boolean>getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.<Boolean>getResponseProcessor(ResponseFormat.JSON, Boolean.class, userContext));
            return webService;
        }

        @Override
        public IWebService denyTerms(UserContext userContext) {
            // The deny endpoint sits under the base URL with a "_2025" suffix.
            return returnBaseWebService(userContext, "_2025", "denyTermsConditions");
        }

        @Override
        public IWebService acceptTerms(UserContext userContext) {
            // An empty suffix puts the accept endpoint directly under the base URL, unlike
            // denyTerms.
            return returnBaseWebService(userContext, "", "acceptTermsConditions");
        }
    }
}
