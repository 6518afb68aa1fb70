/*
 * Builds the web service call that fetches a central link status and parses its JSON reply into a
 * GetMyChartCentralLinkStatusResponse. The static getter hands out one lazily created default
 * implementation, and each createService call assembles a fresh WebService with URL, user agent,
 * authorization and per-user headers taken from the given UserContext. A null or partly built
 * context still yields a request, using the default URL and leaving out the user-specific headers.
 */
package epic.mychart.android.library.accountsettings;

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

public class CentralLinkStatusRequestFactory {

    /**
     * Shared default implementation, created on the first call to the getter and reused after
     * that.
     */
    private static CentralLinkStatusRequest instance = null;

    public static CentralLinkStatusRequest getCentralLinkStatusRequest() {
        if (instance == null) {
            instance = new DefaultCentralLinkStatusRequest();
        }

        return instance;
    }

    public static class DefaultCentralLinkStatusRequest implements CentralLinkStatusRequest {

        /**
         * Private, so instances come only through the factory's getter.
         */
        private  DefaultCentralLinkStatusRequest() {

        }

        @Override
        public IWebService<GetMyChartCentralLinkStatusResponse> createService(UserContext userContext) {
            IWebService<GetMyChartCentralLinkStatusResponse> request = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlString = null;
            // Prefers the signed-in user's own Interconnect URL, which needs both a context and a
            // user.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlString) && userContext.getUser() != null) {
                urlString = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                // No user context, or user context not fully built yet: fall back to the default Interconnect URL
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // For a base URL U the built string is U_2025/GetMyChartCentralLinkStatus, because
            // appendEncodedPath inserts a slash when the path does not already end in one.
            uriBuilder.encodedPath(urlString + "_2025");
            uriBuilder.appendEncodedPath("GetMyChartCentralLinkStatus");
            request.setUrl(uriBuilder.build().toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Uses the legacy ticket with the "MyChart " prefix when no application component API
            // is registered. If that API reports a different prefix, the token switches to OAuth2,
            // so prefix and token type change together.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String headerPrefix = "MyChart ";
            if (applicationAPI != null) {
                headerPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!headerPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (userContext != null && userContext.getUser() != null) {
                // The header is the prefix immediately followed by the token, so the prefix
                // carries its own trailing space. No authorization is set when there is no user.
                request.setAuthorization(headerPrefix + userContext.getUser().getToken(tokenType));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    request.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // The session affinity cookie is sent only when it is not blank, so an unset
                    // cookie adds no empty Cookie header.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        request.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                // Depends only on the organization, so the website name header is sent even while
                // the user is still null.
                if (userContext.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Deserializes the JSON body into GetMyChartCentralLinkStatusResponse, and the
            // processor also receives the user context.
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartCentralLinkStatusResponse.class, userContext));

            return request;
        }
    }
}
