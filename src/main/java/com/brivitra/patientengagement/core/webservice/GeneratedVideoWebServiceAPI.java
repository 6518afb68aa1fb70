/*
 * Hand-written implementation of IVideoWebServiceAPI that expands each annotated endpoint into a
 * configured but not yet started IWebService for a VideoResponse. Each of the three methods
 * follows the same steps. It resolves the Interconnect base URL, appends "_2020" and a
 * patient-index path, and then sets the user agent, the authorization header, the locale, device,
 * cookie and website headers, the JSON request and response processors, and the Platform and Name
 * parameters. The three differ only in the final path segment. Callers obtain the shared instance
 * from getApi, attach listeners to the returned service and then start it themselves.
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Callers reach the implementation only through getApi, because its constructor is private.
 */
public class GeneratedVideoWebServiceAPI {
    private static IVideoWebServiceAPI _instance;
    /**
     * Creates the instance lazily on the first call and returns the same object on every later
     * call.
     */
    public static IVideoWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new VideoWebServiceAPIImpl();
        }
        return _instance;
    }
    public static class VideoWebServiceAPIImpl implements IVideoWebServiceAPI {
        
        /**
         * Private, so getApi is the only place that can create an instance.
         */
        private VideoWebServiceAPIImpl() {
        }

        /**
         * Builds the request for the GetVideoLink endpoint; the context may be null, in which case
         * no authorization or context headers are added.
         */
        @Override
        public IWebService<VideoResponse> getVideoLink(UserContext context, String platform, String name)
        {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);

            // Build the URL
            String urlString;
            Uri.Builder urlBuilder = new Uri.Builder();
            
            // Takes the Interconnect URL from the context's user when a user is present; otherwise
            // it leaves the URL null for the fallback below.
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                urlString = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            } else {
                urlString = null;
            }
            
            // A null or blank user URL falls back to the URL registered with UrlProvider for the
            // Interconnect type.
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            
            // The whole base string goes in as the builder's path, so the result is that string
            // plus the suffix, for example ".../Interconnect" becomes ".../Interconnect_2020".
            urlBuilder.encodedPath(urlString + "_2020");
            
            String relativePath = "{PatientIndex}/GetVideoLink";
                // Only a PatientContext whose patient implements IPEPatientIndex fills the
                // placeholder with a real index; for example, index 3 gives "3/GetVideoLink".
                if (context != null && (context instanceof PatientContext))
                {
                    Object rawPatient = ((PatientContext)context).getPatient();
                    if (rawPatient instanceof IPEPatientIndex)
                    {
                        relativePath = "{PatientIndex}/GetVideoLink".replace("{PatientIndex}", ((IPEPatientIndex)rawPatient).getPatientIndex() + "");
                    }
                }
                
            // Any placeholder still left, from a null context, a plain UserContext or a patient
            // without an index, becomes "-1", giving "-1/GetVideoLink".
            relativePath = relativePath.replace("{PatientIndex}", "-1");
            
            // appendEncodedPath inserts the '/' separator, so the final URL reads like
            // ".../Interconnect_2020/3/GetVideoLink".
            urlBuilder.appendEncodedPath(relativePath);
            webService.setUrl(urlBuilder.build().toString());

            // Set user agent
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Add any headers
            IApplicationComponentAPI applicationComponentAPI =
                    (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults to the legacy ticket token and the "MyChart " prefix, trailing space
            // included, when no application component is registered.
            TokenType defaultTokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                // The registered component's session-ticket token type supplies the prefix, and
                // any prefix other than the default switches the token to OAuth2, so the header
                // becomes that prefix followed by the OAuth2 token.
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    defaultTokenType = TokenType.OAuth2;
                }
            }
            // The authorization header is set only when both the context and its user exist;
            // otherwise the request goes out without one.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix +
                                            context.getUser().getToken(defaultTokenType));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The session affinity cookie is forwarded only when it is non-blank, so no
                    // empty Cookie header is sent.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                // The website-name header depends only on the organization, so it can be added
                // even when the user is null.
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set request processor
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // Set response processor            
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, context));
            // Add any parameters            
            webService.addParameter("Platform", platform);
            // The parameter names match the @Parameter names declared on the interface method.
            webService.addParameter("Name", name);

            // Returned without being run, so the caller must set the complete and error listeners
            // before calling run.
            return webService;
        }

        /**
         * Same construction as getVideoLink, with the LogVideoView path segment.
         */
        @Override
        public IWebService<VideoResponse> logVideoView(UserContext context, String platform, String name)
        {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);

            // Build the URL
            String urlString;
            Uri.Builder urlBuilder = new Uri.Builder();
            
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                urlString = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            } else {
                urlString = null;
            }
            
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            
            urlBuilder.encodedPath(urlString + "_2020");
            
            String relativePath = "{PatientIndex}/LogVideoView";
                if (context != null && (context instanceof PatientContext))
                {
                    Object rawPatient = ((PatientContext)context).getPatient();
                    if (rawPatient instanceof IPEPatientIndex)
                    {
                        // A patient index of 0 gives "0/LogVideoView"; without an index the path
                        // falls back to "-1/LogVideoView" below.
                        relativePath = "{PatientIndex}/LogVideoView".replace("{PatientIndex}", ((IPEPatientIndex)rawPatient).getPatientIndex() + "");
                    }
                }
                
            relativePath = relativePath.replace("{PatientIndex}", "-1");
            
            urlBuilder.appendEncodedPath(relativePath);
            webService.setUrl(urlBuilder.build().toString());

            // Set user agent
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Add any headers
            IApplicationComponentAPI applicationComponentAPI =
                    (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType defaultTokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // The same prefix test as in getVideoLink decides between the legacy ticket and
                // the OAuth2 token.
                if (!authHeaderPrefix.equals("MyChart ")) {
                    defaultTokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix +
                                            context.getUser().getToken(defaultTokenType));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set request processor
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // Set response processor            
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, context));
            // Add any parameters            
            webService.addParameter("Platform", platform);
            webService.addParameter("Name", name);

            // Returned unstarted, like the other two methods.
            return webService;
        }

        /**
         * Same construction as getVideoLink, with the SetVideoHandled path segment.
         */
        @Override
        public IWebService<VideoResponse> setVideoHandled(UserContext context, String platform, String name)
        {
            IWebService<VideoResponse> webService = new WebService<VideoResponse>(true);

            // Build the URL
            String urlString;
            Uri.Builder urlBuilder = new Uri.Builder();
            
            if (context != null && StringUtils.isNullOrWhiteSpace(null) && context.getUser() != null) {
                urlString = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            } else {
                urlString = null;
            }
            
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            
            urlBuilder.encodedPath(urlString + "_2020");
            
            String relativePath = "{PatientIndex}/SetVideoHandled";
                if (context != null && (context instanceof PatientContext))
                {
                    Object rawPatient = ((PatientContext)context).getPatient();
                    if (rawPatient instanceof IPEPatientIndex)
                    {
                        relativePath = "{PatientIndex}/SetVideoHandled".replace("{PatientIndex}", ((IPEPatientIndex)rawPatient).getPatientIndex() + "");
                    }
                }
                
            // The "-1" fallback keeps the URL well formed when no patient index is known, giving
            // "-1/SetVideoHandled".
            relativePath = relativePath.replace("{PatientIndex}", "-1");
            
            urlBuilder.appendEncodedPath(relativePath);
            webService.setUrl(urlBuilder.build().toString());

            // Set user agent
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Add any headers
            IApplicationComponentAPI applicationComponentAPI =
                    (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType defaultTokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    defaultTokenType = TokenType.OAuth2;
                }
            }
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix +
                                            context.getUser().getToken(defaultTokenType));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set request processor
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // Set response processor            
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, context));
            // Add any parameters            
            webService.addParameter("Platform", platform);
            webService.addParameter("Name", name);

            // Returned unstarted; the caller attaches listeners and calls run.
            return webService;
        }
    }
}
