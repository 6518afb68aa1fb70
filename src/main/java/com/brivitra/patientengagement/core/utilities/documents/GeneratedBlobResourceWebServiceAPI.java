/*
 * Builds the request that fetches a blob resource as raw bytes, and hands out a single lazily
 * created implementation through getApi. One overload takes a patient context and one takes a user
 * context. Both follow the same sequence: resolve a base URL, add the 2023 namespace suffix and a
 * path, set the user agent, the authorization and the session headers, then attach a JSON request
 * processor, a raw-data response processor and the ticket and organization parameters. The two
 * overloads differ only in where the URL can come from and in whether a patient index appears in
 * the path.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

public class GeneratedBlobResourceWebServiceAPI {

    /**
     * Holds the one implementation returned by getApi; it stays null until the first call.
     */
    private static IBlobResourceWebServiceAPI _instance;

    /**
    *  Creates/Returns an instance of IBlobResourceWebServiceAPI.
    */
    public static IBlobResourceWebServiceAPI getApi() {
        if (_instance == null) {
            // The first call creates the implementation with a null tag, which is ignored; every
            // later call reuses that object.
            _instance = new BlobResourceWebServiceAPIImpl(null);
        }
        return _instance;
    }

    public static class BlobResourceWebServiceAPIImpl implements IBlobResourceWebServiceAPI {
        // Tag constructor; the tag itself is not used
        public BlobResourceWebServiceAPIImpl(BlobResourceImplConstructorTag tag) {
            // Delegates to the private constructor, so the tag route and the direct route build
            // the same object with no state.
            this();
        }

        private BlobResourceWebServiceAPIImpl() {
        }

        /*
         * Gets a Blob Resource for the Interconnect service.
         */
        @Override
        public IWebService<byte[]> getBlobResource(com.brivitra.patientengagement.core.session.PatientContext context, String blobResourceTicket, String organizationId) {
            // Passes true, the counterpart of isThreaded = true on the interface methods; the
            // attachment requests pass false.
            WebService<byte[]> returnValue = new WebService<>(true);

            Uri.Builder builder = new Uri.Builder();
            String fullUrl = null;

            // Setting the url
            if (context != null) {
                // The base URL comes from the patient first, then from the user if the patient's
                // URL is null or blank, and otherwise from UrlProvider.
                if (context.getPatient() != null) {
                    fullUrl = context.getPatient().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(fullUrl) &&
                        context.getUser() != null) {
                    fullUrl = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(fullUrl)) {
                fullUrl = UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }

            // The suffix is appended directly to the base URL. With a base ending in "svc" and
            // patient index 5, the built path ends in "svc_2023/5/Utilities/getBlobResource".
            builder.encodedPath(fullUrl + "_2023");

            String uriTemplate = "{PatientIndex}/Utilities/getBlobResource";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                // A patient that does not implement IPEPatientIndex leaves the literal
                // "{PatientIndex}" in the path.
                uriTemplate = uriTemplate.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

            builder.appendEncodedPath(uriTemplate);
            returnValue.setUrl(builder.build().toString());

            // Setting other web service information
            returnValue.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The OAuth2 token is used only when the application component exists and its prefix
            // differs from the exact default string; otherwise the legacy ticket is used.
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String prefix = "MyChart ";
            if (applicationAPI != null) {
                prefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!prefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Authorization header
            if (context != null && context.getUser() != null) {
                // No authorization header is set unless both the context and its user are present.
                returnValue.setAuthorization(prefix + context.getUser().getToken(tokenType));
            }

            // Headers
            if (context != null) {
                if (context.getUser() != null) {
                    returnValue.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    returnValue.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        returnValue.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    returnValue.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            RequestFormat requestFormat = RequestFormat.JSON;
            returnValue.setRequestProcessor(WebProcessorProvider.getRequestProcessor(requestFormat));
            // The Data response format with byte[] hands back the response body as raw bytes
            // rather than parsing it as JSON, while the request side still uses the JSON
            // processor.
            returnValue.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.Data, byte[].class, context));

            // Parameters

            returnValue.addParameter("BlobResourceTicket", blobResourceTicket);
            // The organizationId argument is sent under the name ExternalOrganizationID.
            returnValue.addParameter("ExternalOrganizationID", organizationId);

            return returnValue;
        }


        /*
         * Gets a Blob Resource for the Interconnect service.
         */
        @Override
        public IWebService<byte[]> getBlobResource(com.brivitra.patientengagement.core.session.UserContext context, String blobResourceTicket, String organizationId) {
            // This overload takes a user context, which has no patient, so the URL and the path
            // cannot depend on one.
            WebService<byte[]> returnValue = new WebService<>(true);

            Uri.Builder builder = new Uri.Builder();
            String fullUrl = null;

            // Setting the url
            if (context != null) {
                // Only the user's URL is considered here; when it is null or blank, or the context
                // is null, the code below falls back to UrlProvider.
                if (StringUtils.isNullOrWhiteSpace(fullUrl) &&
                        context.getUser() != null) {
                    fullUrl = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(fullUrl)) {
                fullUrl = UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }

            builder.encodedPath(fullUrl + "_2023");

            // The template has no placeholder, so the path is the suffixed base URL followed by
            // "/Utilities/getBlobResource".
            String uriTemplate = "Utilities/getBlobResource";

            builder.appendEncodedPath(uriTemplate);
            returnValue.setUrl(builder.build().toString());

            // Setting other web service information
            returnValue.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String prefix = "MyChart ";
            if (applicationAPI != null) {
                prefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!prefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Authorization header
            if (context != null && context.getUser() != null) {
                // The authorization rule matches the patient overload: prefix plus token, and only
                // when a user is present.
                returnValue.setAuthorization(prefix + context.getUser().getToken(tokenType));
            }

            // Headers
            if (context != null) {
                if (context.getUser() != null) {
                    returnValue.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    returnValue.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        returnValue.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                // The organization header is read from the user context in the same way as from
                // the patient context.
                if (context.getOrganization() != null) {
                    returnValue.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            RequestFormat requestFormat = RequestFormat.JSON;
            returnValue.setRequestProcessor(WebProcessorProvider.getRequestProcessor(requestFormat));
            // The response is handled as raw bytes, as in the patient overload.
            returnValue.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.Data, byte[].class, context));

            // Parameters

            returnValue.addParameter("BlobResourceTicket", blobResourceTicket);
            // The parameter names and their order match the patient overload, so the server
            // receives the same fields from either entry point.
            returnValue.addParameter("ExternalOrganizationID", organizationId);

            return returnValue;
        }

    }
}
