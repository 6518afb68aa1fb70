/*
 * Assembles a request object that reports home-page menu actions for a device source, and returns
 * it to the caller to run. getApi lazily creates one implementation and reuses it.
 * auditMenuActions picks the base URL (the user's URL if there is one, else the global one), then
 * sets the user agent, an Authorization header, session headers, JSON request and response
 * processors and two body parameters on a new WebService.
 */
package com.brivitra.patientengagement.homepage.audit;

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

public class GeneratedHomePageMenuAuditWebServiceAPI {

    /**
     * Holds the one implementation, created on the first getApi call and returned by every later
     * call.
     */
    private static IHomePageMenuAuditWebServiceAPI _instance;
    public static IHomePageMenuAuditWebServiceAPI getApi() {

        if(_instance == null) {
            _instance = new HomePageMenuAuditWebServiceAPIImpl();
        }
        return _instance;
    }

    public static class HomePageMenuAuditWebServiceAPIImpl implements IHomePageMenuAuditWebServiceAPI {

        /**
         * Private, so instances come only from getApi in the enclosing class.
         */
        private HomePageMenuAuditWebServiceAPIImpl()
        {

        }

        /**
         * Each call returns a fresh request object. A null userContext is tolerated: the URL falls
         * back to the global provider, and the Authorization and session headers are skipped.
         */
        @Override
        public IWebService<HomePageMenuAuditResponse> auditMenuActions(UserContext userContext, String deviceSource, HomePageMenuAuditEvent[] menuActions) {
            IWebService<HomePageMenuAuditResponse> iWebService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            //region URL
            String webserviceUrl = null;
            // The per-user URL is read only when the context and its user are both non-null; a
            // null or blank result is replaced at the next step.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                webserviceUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            webserviceUrl = StringUtils.isNullOrWhiteSpace(webserviceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : webserviceUrl;
            // The full base URL goes into the path of a scheme-less builder, so toString returns
            // it as written. appendEncodedPath then adds a slash and the segment: base X becomes
            // X_2021/AuditMenuActions, and the suffix matches Namespace_2021 on the interface.
            uriBuilder.encodedPath(webserviceUrl + "_2021");
            uriBuilder.appendEncodedPath( "AuditMenuActions");
            iWebService.setUrl(uriBuilder.build().toString());
            //endregion

            //region User Agent
            iWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //endregion

            //region Authorization
            {
                // The prefix defaults to the legacy ticket prefix. If an application component is
                // registered, its session token type supplies the prefix, and the token kind
                // follows from that prefix: only the legacy string keeps the legacy ticket, and
                // any other prefix selects OAuth2.
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                String authPrefix = "MyChart ";
                TokenType tokenTypeToUse = TokenType.MyChartLegacyTicket;
                if(applicationComponentAPI != null) {
                    authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                    tokenTypeToUse = authPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
                }

                if (userContext != null) {
                    if (userContext.getUser() != null) {
                        // The header value is the prefix and token joined with no separator, so
                        // the prefix must carry its own trailing space; without a user, no
                        // Authorization is set.
                        iWebService.setAuthorization(authPrefix + userContext.getUser().getToken(tokenTypeToUse));
                    }
                }
            }
            //endregion

            //region Headers
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    iWebService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());

                    iWebService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    boolean sessionAffinityCookieSet = !StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie());
                    // The cookie header is added only when the stored session affinity value is
                    // neither null nor whitespace.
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
                // The JSON reply is decoded into HomePageMenuAuditResponse, and userContext is
                // handed to the response processor as well.
                iWebService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, HomePageMenuAuditResponse.class, userContext));
            }
            //endregion

            //region Parameters
            {
                // These names match the @Parameter names declared on
                // IHomePageMenuAuditWebServiceAPI.
                iWebService.addParameter("DeviceSource", deviceSource);
                iWebService.addParameter("MenuActions", menuActions);
            }
            //endregion
            return iWebService;
        }
    }
}
