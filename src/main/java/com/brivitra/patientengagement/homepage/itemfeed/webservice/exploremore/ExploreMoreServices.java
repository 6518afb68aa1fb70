/*
 * Builds web service requests that send an AuditExploreMoreViewRequest as a JSON parameter named
 * Request to the homepage AuditExploreMoreView endpoint and read back an EmptyResponse. getFactory
 * creates one shared DefaultRequestFactory on its first call and returns that same instance
 * afterwards. The two createRequest overloads differ mainly in how they pick the base URL and
 * patient index: the patient variant tries the patient's Interconnect URL first, then the user's,
 * while the user variant only tries the user's. Both fall back to the app-wide Interconnect URL,
 * append _2019, fill in the index or -1, then attach the user agent, authorization and per-user
 * headers.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;

/**
 * Static service provider class for explore more related webservices.
 */
public class ExploreMoreServices {

    /**
     * Assigned only inside getFactory and never reset in this class, so once created every caller
     * shares it.
     */
    private static ExploreMoreRequestFactory sharedFactory;

    /**
     * Gets the built in explore more request factory.
     * @return The factory.
     */
    public static ExploreMoreRequestFactory getFactory() {
        if(sharedFactory == null) {
            sharedFactory = new DefaultRequestFactory();
        }

        return  sharedFactory;
    }

    /**
     * Holds no fields, so the one shared instance can build any number of independent requests.
     */
    private static class DefaultRequestFactory implements ExploreMoreRequestFactory {

        @Override
        public IWebService createRequest(UserContext context, AuditExploreMoreViewRequest requestObj) {
            WebService<EmptyResponse> request = new WebService<>(true);

            Uri.Builder uri = new Uri.Builder();

            // Starts null so that every branch that finds nothing falls through to the app-wide
            // URL below.
            String baseUrl = null;
            if(context != null) {
                // overrideUrl is always null here, so this branch never sets the base URL.
                String overrideUrl = null;
                if(!StringUtils.isNullOrWhiteSpace(overrideUrl)){
                    baseUrl = overrideUrl;
                } else {
                    // A user context has no patient URL step; only the user's Interconnect URL is
                    // consulted.
                    if (context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            // Null, empty and whitespace-only values all trigger the fallback, so a blank user URL
            // acts like a missing one.
            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined with no separator, so a base ending in /Interconnect becomes a
            // path ending in /Interconnect_2019.
            uri.encodedPath(baseUrl + "_2019");

            String path = "homepage/{PatientIndex}/AuditExploreMoreView";
            // Overload choice is static, so a PatientContext held in a UserContext variable lands
            // in this method; this branch lets it still supply its patient index.
            if(context != null && context instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) context;
                if(patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = path.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
                }
            }

            // If the index was already substituted there is no placeholder left and this does
            // nothing; otherwise the path becomes homepage/-1/AuditExploreMoreView.
            path = path.replace("{PatientIndex}", -1 + "");

            // appendEncodedPath adds the path as already encoded segments after the base, giving
            // for index 5 a URL ending in _2019/homepage/5/AuditExploreMoreView.
            uri.appendEncodedPath(path);
            request.setUrl(uri.build().toString());

            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Defaults used when no application component is registered: the legacy ticket token
            // with this prefix.
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(applicationComponentAPI != null) {
                // Any prefix other than the default switches the token type to OAuth2. The prefix
                // is concatenated directly onto the token, so any separating space must be part of
                // the prefix itself.
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Without a user no Authorization header is set, and the request is sent without
            // credentials.
            if(context != null && context.getUser() != null) {
                request.setAuthorization(authPrefix + context.getUser().getToken(tokenType));
            }

            if(context != null) {
                if(context.getUser() != null) {
                    request.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The affinity cookie is added only when non-blank, so an empty value never
                    // yields an empty Cookie header.
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        request.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                // Checked separately from the user, so the website name header can be present even
                // when no user is set.
                if(context.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed to the response processor as well as being used for headers
            // above.
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, context));

            // requestObj is attached under the key Request for the JSON request processor to
            // serialize; it is not checked for null here.
            request.addParameter("Request", requestObj);

            return request;
        }

        @Override
        public IWebService createRequest(PatientContext context, AuditExploreMoreViewRequest requestObj) {
            WebService<EmptyResponse> request = new WebService<>(true);

            Uri.Builder uri = new Uri.Builder();

            String baseUrl = null;
            if(context != null) {
                // The patient's URL takes precedence; the user's URL is tried only when the
                // patient is missing or returns a blank URL.
                if(context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);

                }

                if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                    if (context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            // Same final fallback as the UserContext overload, reached when neither the patient
            // nor the user gives a non-blank URL.
            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uri.encodedPath(baseUrl + "_2019");

            String path = "homepage/{PatientIndex}/AuditExploreMoreView";
            // Without an IPEPatientIndex patient the placeholder becomes -1, as in the UserContext
            // variant.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            // Does nothing once a patient index has been substituted, since the placeholder is
            // then gone.
            path = path.replace("{PatientIndex}", -1 + "");

            uri.appendEncodedPath(path);
            request.setUrl(uri.build().toString());

            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Token selection matches the UserContext overload: the legacy ticket with the default
            // prefix, unless the application component supplies a different prefix, which selects
            // OAuth2.
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if(context != null && context.getUser() != null) {
                request.setAuthorization(authPrefix + context.getUser().getToken(tokenType));
            }

            // Headers are built exactly as in the UserContext overload, so a change to one usually
            // needs the same change to the other.
            if(context != null) {
                if(context.getUser() != null) {
                    request.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        request.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if(context.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            request.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, context));

            // As in the other overload, the audit payload is sent under the single parameter key
            // Request.
            request.addParameter("Request", requestObj);
            return request;
        }
    }
}
