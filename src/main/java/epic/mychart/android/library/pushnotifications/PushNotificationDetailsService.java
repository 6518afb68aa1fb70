/*
 * Hands out one shared DetailsRequestFactory and supplies the default way to build the details
 * request. getFactory creates the default factory on its first call and returns that same static
 * instance after that. The default factory configures a WebService typed for
 * GetPushNotificationDetailsResponse. It picks a base URL, appends a fixed path, and sets the user
 * agent. When a user context is present, it also sets authorization and per-user headers. It then
 * attaches JSON processors and adds the notification ID as the only parameter. buildRequest only
 * configures and returns the service; it does not send it.
 */
package epic.mychart.android.library.pushnotifications;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse;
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

/**
 * Class responsible for retrieving PN details based on a push notification ID.
 */
public class PushNotificationDetailsService {
    /**
     * Null until the first getFactory call. Only getFactory assigns it, so afterwards it holds the
     * default instance for the rest of the process.
     */
    private static DetailsRequestFactory factory;

    public static DetailsRequestFactory getFactory() {
        if (factory == null) {
            factory = new DefaultDetailsRequestFactory();
        }

        return factory;
    }

    public static class DefaultDetailsRequestFactory implements DetailsRequestFactory {

        /**
         * The constructor is private, so instances can be created only inside
         * PushNotificationDetailsService, as getFactory does.
         */
        private DefaultDetailsRequestFactory() {}

        @Override
        public IWebService buildRequest(UserContext userContext, @NonNull String pushNotificationId) {
            IWebService<GetPushNotificationDetailsResponse> webService = new WebService<>(false);

            Uri.Builder urlBuilder = new Uri.Builder();
            String overrideETSUrl = null;
            // The logged-in user's own URL for UrlType.Interconnect is tried first. A null context
            // or a null user skips this step.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(overrideETSUrl) && userContext.getUser() != null ) {
                overrideETSUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            // Falls back to the app-wide URL when the user supplied none or a blank one.
            if (StringUtils.isNullOrWhiteSpace(overrideETSUrl)) {
                overrideETSUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The whole base URL becomes the encoded path, and the builder has no scheme or
            // authority, so toString returns the base as written plus the suffixes. For example, a
            // base ending in "/api" gives ".../api_2019/pushnotification/pushnotificationDetails".
            // The "_2019" is joined directly to the base, while appendEncodedPath inserts the
            // slash before the fixed path.
            urlBuilder.encodedPath(overrideETSUrl + "_2019");
            urlBuilder.appendEncodedPath("pushnotification/pushnotificationDetails");
            Uri requestUri = urlBuilder.build();

            webService.setUrl(requestUri.toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            // Defaults are the legacy ticket prefix and token type. They stay in place when no
            // application component is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationAPI != null) {
                authPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // If we're not using the legacy MyChart ticket, use the OAuth token instead.
                if (!authPrefix.equals("MyChart ")) {
                    // Any prefix other than the legacy one switches the token to OAuth2, so the
                    // header carries a token that matches its prefix.
                    tokenType = TokenType.OAuth2;
                }
            }

            // The header value is the prefix followed directly by the token; the default prefix
            // carries its own trailing space. No authorization is set without a user.
            if (userContext != null && userContext.getUser() != null)
                webService.setAuthorization(authPrefix + userContext.getUser().getToken(tokenType));

            if (userContext != null) {
                // Add logged in specific headers.
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());

                    // The affinity cookie is sent only when it is non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                // This header needs only the organization, so it can be added even when there is
                // no user.
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into GetPushNotificationDetailsResponse. The
            // processor also receives userContext, which may be null here.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPushNotificationDetailsResponse.class, userContext));

            webService.addParameter("PushNotificationID", pushNotificationId);

            return webService;
        }
    }
}
