/*
 * Configures web service objects for two audit calls: logging secure audit entries and logging
 * feature use. getApi creates one implementation on first call and returns that same instance
 * afterward. Each method takes the base URL from the user's own Interconnect URL or, failing that,
 * from UrlProvider, then appends a versioned suffix and a Utility path. It then sets the user
 * agent, authorization, user and organization headers, JSON request and response processors, and
 * the body parameters. A null context, user or organization skips only the steps that need it, and
 * the object is still returned.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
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

public class GeneratedAuditWebServiceAPI {

    private static IAuditWebServiceAPI _instance;
    public static IAuditWebServiceAPI getApi() {
        // Lazily created on first call; later calls return the stored instance.
        if (_instance == null) {
            _instance = new AuditWebServiceAPIImpl();
        }
        return _instance;
    }

    public static class AuditWebServiceAPIImpl implements IAuditWebServiceAPI {

        @Override
        public IWebService<E1MLogServiceResponse> logE1MAudits(UserContext context, List<AuditUtil.E1MAuditLogEntry> logs) {
            WebService<E1MLogServiceResponse> rtn = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            String path = null;
            // path starts null, so the blank check always passes; the user's URL is used whenever
            // context and user exist.
            if (context != null && StringUtils.isNullOrWhiteSpace(path) && context.getUser() != null) {
                path = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(path) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : path;
            // A base of "B" gives the path "B_2019/Utility/logSecureAudit", because
            // appendEncodedPath inserts the separating slash.
            builder.encodedPath(baseUrl + "_2019");
            builder.appendEncodedPath("Utility/logSecureAudit");
            rtn.setUrl(builder.build().toString());
            rtn.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI componentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The legacy ticket type and prefix are the defaults when no application component is
            // registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenString = "MyChart ";
            if (componentApi != null) {
                tokenString = componentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the legacy one means an OAuth2 token is used
                if (!tokenString.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                // The header is the prefix followed directly by the user's token of the chosen
                // type, and is omitted when there is no user.
                rtn.setAuthorization(tokenString + context.getUser().getToken(tokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    rtn.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    rtn.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());

                    // The cookie header is added only when the stored session affinity cookie is
                    // not blank.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        rtn.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    rtn.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            rtn.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON reply is parsed into E1MLogServiceResponse, and context is passed to the
            // processor.
            rtn.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, E1MLogServiceResponse.class, context));
            // The list is sent as the "Logs" body parameter.
            rtn.addParameter("Logs", logs);
            return rtn;
        }

        @Override
        public IWebService<FeatureTrackingServiceResponse> logFeatureUse(UserContext context, int epicFeatureID, List<AuditUtil.SummaryLevelTargetAndCount> summaryLevels) {
            WebService<FeatureTrackingServiceResponse> rtn = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            String path = null;
            if (context != null && StringUtils.isNullOrWhiteSpace(path) && context.getUser() != null) {
                path = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            String baseUrl = StringUtils.isNullOrWhiteSpace(path) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : path;
            // Same URL resolution as logE1MAudits but with a different suffix: base "B" gives
            // "B_2022/Utility/logFeatureUse".
            builder.encodedPath(baseUrl + "_2022");
            builder.appendEncodedPath("Utility/logFeatureUse");
            rtn.setUrl(builder.build().toString());
            rtn.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI componentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenString = "MyChart ";
            if (componentApi != null) {
                tokenString = componentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the legacy one means an OAuth2 token is used
                if (!tokenString.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                rtn.setAuthorization(tokenString + context.getUser().getToken(tokenType));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    rtn.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    rtn.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        rtn.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    rtn.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            rtn.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            rtn.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, FeatureTrackingServiceResponse.class, context));
            // The feature ID and the summary-level list become the two body parameters.
            rtn.addParameter("FeatureTrackingMetric", epicFeatureID);
            rtn.addParameter("SummaryLevelsTargetsAndCounts", summaryLevels);
            return rtn;
        }

        /**
         * Private, so instances come only from code in the enclosing class, such as getApi.
         */
        private AuditWebServiceAPIImpl() {
        }

    }

}
