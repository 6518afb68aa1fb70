/*
 * Builds the request objects for two attachment calls, one fetching a blob scan and one fetching a
 * document, and hands out a single lazily created implementation through getApi. Each method fills
 * a fresh WebService with the same steps in the same order. It resolves a base URL from the
 * patient, the user or the global provider, then adds a dated namespace suffix and a path. It then
 * sets the user agent, the authorization and the session headers, picks JSON processors and adds
 * the call's named parameters. Only the request is assembled here; the returned object is what the
 * caller goes on to use.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.models.BlobScanResponse;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

public class GeneratedAttachmentWebServiceAPI {

    /**
     * Holds the one implementation handed out by getApi; it stays null until the first call.
     */
    private static IAttachmentWebServiceAPI _instance;

    /**
    *  Creates/Returns an instance of IAttachmentWebServiceAPI.
    */
    public static IAttachmentWebServiceAPI getApi() {
        // On the first call this creates the implementation through the public tag constructor
        // with a null tag, which the constructor ignores; later calls return the same object.
        if (_instance == null) {
            _instance = new AttachmentWebServiceAPIImpl(null);
        }
        return _instance;
    }

    /**
     * Implements the interface methods by hand-building each request in the way the interface
     * annotations describe: uriTemplate, namespace and parameter names.
     */
    public static class AttachmentWebServiceAPIImpl implements IAttachmentWebServiceAPI {
        // Tag constructor; the tag itself is not used
        public AttachmentWebServiceAPIImpl(AttachmentImplConstructorTag tag) {
            // Delegates to the private no-argument constructor, so both routes build an identical
            // object with no state.
            this();
        }

        private AttachmentWebServiceAPIImpl() {
        }

        /*
         * Download Blob Scans
         */
        @Override
        public IWebService<BlobScanResponse> requestBlobScan(com.brivitra.patientengagement.core.session.PatientContext context, String blobKey, String orderID, String externalOrganizationID, boolean useBlobResourceTicket) {
            // The false flag is the counterpart of the interface method, whose annotation does not
            // set isThreaded; the blob resource requests pass true where theirs do.
            WebService<BlobScanResponse> returnValue = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String fullUrl = null;

            // Setting the url
            if (context != null) {
                // Chooses the base URL in order of precedence: the patient's Interconnect URL
                // first, then the user's URL if the patient's is null or blank.
                if (context.getPatient() != null) {
                    fullUrl = context.getPatient().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(fullUrl) &&
                        context.getUser() != null) {
                    fullUrl = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }

            // With no context, or with blank URLs on both the patient and the user, the global
            // UrlProvider supplies the Interconnect URL.
            if (StringUtils.isNullOrWhiteSpace(fullUrl)) {
                fullUrl = UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }

            // The whole base URL becomes the encoded path, and the namespace suffix is glued on
            // with no separator. A base ending in "svc" gives "svc_2022"; a base ending in "/"
            // gives "/_2022".
            builder.encodedPath(fullUrl + "_2022");

            String uriTemplate = "{PatientIndex}/TestResults/getBlobScan";
            // The index is substituted only when the patient implements IPEPatientIndex. Otherwise
            // the literal "{PatientIndex}" text stays in the path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriTemplate = uriTemplate.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

            // appendEncodedPath puts a "/" between the suffix and the template. With index 3 the
            // path ends in "svc_2022/3/TestResults/getBlobScan".
            builder.appendEncodedPath(uriTemplate);
            returnValue.setUrl(builder.build().toString());

            // Setting other web service information
            returnValue.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Picks the token type from the application component. The default prefix and the
            // legacy ticket apply when no component is registered. Any prefix other than the exact
            // default string, trailing space included, switches to the OAuth2 token.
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
                // Without a context or a user, no authorization header is set. Otherwise it is the
                // chosen prefix followed directly by the user's token of the chosen type.
                returnValue.setAuthorization(prefix + context.getUser().getToken(tokenType));
            }

            // Headers
            if (context != null) {
                // The locale and device headers depend only on a user being present.
                if (context.getUser() != null) {
                    returnValue.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    returnValue.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The cookie header is skipped when the session affinity cookie is null or
                    // blank.
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        returnValue.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                // The website name header needs an organization on the context, whether or not a
                // user is present.
                if (context.getOrganization() != null) {
                    returnValue.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            RequestFormat requestFormat = RequestFormat.JSON;
            returnValue.setRequestProcessor(WebProcessorProvider.getRequestProcessor(requestFormat));
            // The JSON response processor is given BlobScanResponse as its target type, along with
            // the context.
            returnValue.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BlobScanResponse.class, context));

            // Parameters

            returnValue.addParameter("BlobKey", blobKey);
            // Parameter names match the interface's Parameter annotations. The boolean flag is
            // passed as a boolean, not as text.
            returnValue.addParameter("OrderID", orderID);
            returnValue.addParameter("ExternalOrganizationID", externalOrganizationID);
            returnValue.addParameter("UseBlobResourceTicket", useBlobResourceTicket);

            // The caller gets the configured request object; nothing in this method issues it.
            return returnValue;
        }

        /*
         * Requests a document.
         */
        @Override
        public IWebService<DocumentResponse> requestDocument(com.brivitra.patientengagement.core.session.PatientContext context, String dcsId, String orgId, boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket) {
            // Follows the same steps as requestBlobScan but uses the 2019 suffix, the
            // Document/getDocument template, a DocumentResponse target and its own parameter set.
            WebService<DocumentResponse> returnValue = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String fullUrl = null;

            // Setting the url
            if (context != null) {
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

            // With the same "svc" base and patient index 3, the final path ends in
            // "svc_2019/3/Document/getDocument".
            builder.encodedPath(fullUrl + "_2019");

            String uriTemplate = "{PatientIndex}/Document/getDocument";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriTemplate = uriTemplate.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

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
            // The JSON response is parsed into DocumentResponse rather than BlobScanResponse.
            returnValue.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, context));

            // Parameters

            returnValue.addParameter("DcsId", dcsId);
            // The parameter names are OrgID here and ExternalOrganizationID in requestBlobScan.
            // Each must stay as the interface's annotation spells it.
            returnValue.addParameter("OrgID", orgId);
            returnValue.addParameter("IsExternal", isExternal);
            returnValue.addParameter("UseSourceEncryption", useSourceEncryption);
            returnValue.addParameter("UseBlobResourceTicket", useBlobResourceTicket);

            return returnValue;
        }

    }
}
