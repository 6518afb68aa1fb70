/*
 * Builds the web service call that records whether the user opts in to preview features and parses
 * the JSON reply into a PreviewFeaturesSetResponse. The static getter hands out one lazily created
 * default implementation, and each createService call assembles a fresh WebService with URL, user
 * agent, authorization and per-user headers from the given UserContext. The opt-in flag is the
 * request's only parameter and is added after the processors are set. A null or partly built
 * context still yields a request, with the default URL and no user-specific headers.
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

public class PreviewFeaturesRequestFactory {

    /**
     * Shared default implementation, created on the first call to the getter and reused on every
     * later call.
     */
    private static PreviewFeaturesRequest instance = null;

    public static PreviewFeaturesRequest getPreviewFeaturesRequest() {
        if (instance == null) {
            instance = new DefaultPreviewFeaturesRequest();
        }

        return instance;
    }

    public static class DefaultPreviewFeaturesRequest implements PreviewFeaturesRequest {

        /**
         * Private, so the factory's getter is the only way to obtain an instance.
         */
        private  DefaultPreviewFeaturesRequest() {
        }

        @Override
        public IWebService<PreviewFeaturesSetResponse> createService(UserContext userContext, boolean isOptedIn) {
            IWebService<PreviewFeaturesSetResponse> request = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlString = null;
            // Takes the Interconnect URL from the user when both a context and a user exist.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlString) && userContext.getUser() != null) {
                urlString = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                // No user context, or user context not fully built yet: fall back to the default Interconnect URL
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // For a base URL U the result is U_2024/PreviewFeatures/SetPreviewFeaturesStatus,
            // since appendEncodedPath adds the separating slash when the path lacks one.
            uriBuilder.encodedPath(urlString + "_2024");
            uriBuilder.appendEncodedPath("PreviewFeatures/SetPreviewFeaturesStatus");
            request.setUrl(uriBuilder.build().toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String headerPrefix = "MyChart ";
            // Without an application component API the legacy ticket and the "MyChart " prefix are
            // kept. If the API reports any other prefix, the token type becomes OAuth2, keeping
            // the prefix and the token in step.
            if (applicationAPI != null) {
                headerPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!headerPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (userContext != null && userContext.getUser() != null) {
                // Concatenates the prefix and the token directly, so the prefix must end with its
                // own space. No authorization is sent when there is no user.
                request.setAuthorization(headerPrefix + userContext.getUser().getToken(tokenType));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    request.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // Adds a Cookie header only for a non-blank session affinity cookie.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        request.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The website name header needs only the organization, so it can be present
                // without any user headers.
                if (userContext.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON body is parsed into PreviewFeaturesSetResponse, with the user context also
            // passed to the processor. The IsOptedIn parameter added next carries the caller's
            // flag unchanged.
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PreviewFeaturesSetResponse.class, userContext));

            // Parameters
            request.addParameter("IsOptedIn", isOptedIn);

            return request;
        }
    }
}
