/*
 * Builds a configured, not yet sent web request for the home page menus endpoint. getApi hands out
 * one shared MenuWebServiceImpl, and each getMenus call creates a fresh request and fills in its
 * URL, user agent, authorization, headers, JSON processors and body parameters. Values come from
 * the given UserContext when it and its user are present, and from the shared URL, user-agent and
 * component providers otherwise.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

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

public class GeneratedMenuWebServiceAPI {
    private static IMenuWebServiceAPI _instance;
    /**
     * Gets an instance of IMenuWebServiceAPI.
     * @return An instance of IMenuWebServiceAPI.
     */
    public static IMenuWebServiceAPI getApi() {
        // Created lazily on the first call; later calls return the same instance.
        if (_instance == null) {
            _instance = new MenuWebServiceImpl();
        }
        return _instance;
    }
    public static class MenuWebServiceImpl implements IMenuWebServiceAPI {
        private MenuWebServiceImpl(){}
        @Override
        public IWebService<GetMenusResponse> getMenus(UserContext ctx, int totalShortcutButtons, List supportedApplications, boolean isDynamicPatientAccessListActive) {
            IWebService<GetMenusResponse> _ws = new WebService<>(true);
            String hostnameOverrideString = null;
            if (ctx != null && StringUtils.isNullOrWhiteSpace(null) &&
                    ctx.getUser() != null) {
                // A user on the context can supply their own Interconnect host, which then wins
                // over the app-wide one.
                hostnameOverrideString = ctx.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // A blank or missing user host falls back to the host from UrlProvider.
            String hostnameString = StringUtils.isNullOrWhiteSpace(hostnameOverrideString)
                    ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostnameOverrideString;
            Uri.Builder _uriBuilder = new Uri.Builder();
            // "_2019" is glued onto the end of the host string itself, not added as a new segment;
            // the endpoint path follows as further segments.
            _uriBuilder.encodedPath(hostnameString + "_2019");
            _uriBuilder.appendEncodedPath("homepage/getmenus");
            _ws.setUrl(_uriBuilder.build().toString());
            _ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            String ticketType = "MyChart ";
            // These defaults apply when no application component is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                ticketType = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the default switches the token fetched from the user to
                // the OAuth2 type, so the prefix and token kind always match.
                if (!ticketType.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (ctx != null && ctx.getUser() != null) {
                // With no user there is no Authorization header at all, not an empty one.
                _ws.setAuthorization(ticketType + ctx.getUser().getToken(tokenType));
            }
            if (ctx != null) {
                if (ctx.getUser() != null) {
                    _ws.addHeader("X-Epic-Locale", ctx.getUser().getCommandLocaleString());
                    _ws.addHeader("X-Epic-DeviceID", ctx.getUser().getDeviceID());
                    // The cookie header is only added when the user holds a non-blank affinity
                    // value.
                    if (!StringUtils.isNullOrWhiteSpace(ctx.getUser().getSessionAffinityCookie())) {
                        _ws.addHeader("Cookie", ctx.getUser().getSessionAffinityCookie());
                    }
                }
                // The website name header depends only on the organization, so it can be sent even
                // without a user.
                if (ctx.getOrganization() != null) {
                    _ws.addHeader("X-Epic-WebsiteName", ctx.getOrganization().getWebsiteName());
                }
            }
            _ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context goes to the response processor along with the target class, so replies
            // parse into GetMenusResponse.
            _ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMenusResponse.class, ctx));

            // Parameter names must match the @Parameter names declared on
            // IMenuWebServiceAPI.getMenus.
            _ws.addParameter("TotalShortcutButtons", totalShortcutButtons);
            _ws.addParameter("SupportedApplications", supportedApplications);
            _ws.addParameter("IsDynamicPatientAccessListActive", isDynamicPatientAccessListActive);

            return _ws;
        }
    }
}
