/*
 * Supplies a lazily created AttachmentServiceApi and its default implementation, which assembles
 * the document request and the blob-scan request. Both builders go through the same steps in the
 * same order. They choose a base URL and append a versioned service path holding the patient
 * index. They then set the user agent and Authorization, add user and organization headers, attach
 * JSON request and response processors, and add the body parameters. Neither builder starts the
 * request; the caller sets listeners and calls run.
 */
package epic.mychart.android.library.attachments;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.testresults.GetBlobScanResponse;

/**
 * Contains logic for the Web Service to download an attachment
 */
public class AttachmentServiceProvider {

    /**
     * Assigned only in getService, on its first call, and reused after that.
     */
    private static AttachmentServiceApi service;

    public static AttachmentServiceApi getService() {
        if (service == null) {
            service = new DefaultAttachmentService();
        }
        return service;
    }

    /**
     * Builds a web service request.
     */
    public static class DefaultAttachmentService implements AttachmentServiceApi {

        /**
         * Private, so outside code obtains an instance only through getService.
         */
        private DefaultAttachmentService() {
        }

        /**
         * This call builds a web service request for document data.
         *
         * @return Returns a new IWebService object.
         */
        @Override
        public IWebService buildDocumentRequest(PatientContext patientContext, String docId, String orgId, boolean isExternalOrg, boolean useSourceEncryption, boolean returnBlobResourceTicket) {
            IWebService service = new WebService<>(false);

            // Build the base web service URL.
            Uri.Builder builder = new Uri.Builder();
            // Base URL precedence is the patient's Interconnect URL, then the user's if the
            // patient's is null or blank, then the global UrlProvider value.
            String baseUrl = null;

            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The version suffix is appended to the raw base string, so a base ending in "/svc"
            // becomes "/svc_2019".
            builder.encodedPath(baseUrl + "_2019");
            String servicePath = "{PatientIndex}/Document/getDocument";
            // The placeholder is replaced only when the patient implements IPEPatientIndex. For
            // example, index 3 gives "3/Document/getDocument"; otherwise the literal
            // "{PatientIndex}" stays in the path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                servicePath = servicePath.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(servicePath);
            service.setUrl(builder.build().toString());

            // set the correct user agent
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Special handling for Oauth
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // These legacy defaults apply when no application component API is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // Use OAuth 2.0 tokens when the session ticket's auth prefix is not the legacy one
            if (applicationComponentAPI != null) {
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Exact string match including the trailing space; any other prefix switches the
                // token type to OAuth2.
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // set the correct Authorization prefix and ticket
            if (patientContext != null && patientContext.getUser() != null) {
                // Sent only when a user is present; the value is the prefix followed directly by
                // the user's token of the chosen type.
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    // add the user locale
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());

                    // add the device ID
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    // The affinity cookie header is added only when non-blank, so blank cookies
                    // are never sent.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                // add the website name
                if (patientContext.getOrganization() != null) {
                    service.addHeader(
                            "X-Epic-WebsiteName",
                            patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed into DocumentResponse, the type AttachmentDownloader casts
            // the completion result to.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, patientContext));

            // The parameters we need to request the information with.
            service.addParameter("DcsId", docId);
            service.addParameter("OrgID", orgId);
            service.addParameter("IsExternal", isExternalOrg);
            service.addParameter("UseSourceEncryption", useSourceEncryption);
            service.addParameter("UseBlobResourceTicket", returnBlobResourceTicket);

            return service;
        }

        @Override
        public IWebService buildBlobScanRequest(PatientContext patientContext, String blobDataKey, String orderKey, String externalOrgID, boolean returnBlobResourceTicket) {
            IWebService service = new WebService<>(false);

            // Build the base web service URL.
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;

            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the "_2022" suffix, unlike the document request's "_2019".
            builder.encodedPath(baseUrl + "_2022");
            String servicePath = "{PatientIndex}/TestResults/getBlobScan";
            // Same placeholder rule as the document request: it is filled only for IPEPatientIndex
            // patients.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                servicePath = servicePath.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(servicePath);
            service.setUrl(builder.build().toString());

            // set the correct user agent
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Special handling for Oauth
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            // Use OAuth 2.0 tokens when the session ticket's auth prefix is not the legacy one
            if (applicationComponentAPI != null) {
                // The session ticket's prefix replaces the legacy default, and OAuth2 tokens are
                // used when it differs.
                authPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // set the correct Authorization prefix and ticket
            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    // add the user locale
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());

                    // add the device ID
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                // add the website name
                if (patientContext.getOrganization() != null) {
                    service.addHeader(
                            "X-Epic-WebsiteName",
                            patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed into GetBlobScanResponse, which onBlobScanResponse in
            // AttachmentDownloader expects.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBlobScanResponse.class, patientContext));

            // The parameters we need to request the information with.
            service.addParameter("BlobKey", blobDataKey);
            service.addParameter("OrderID", orderKey);
            service.addParameter("ExternalOrganizationID", externalOrgID);
            service.addParameter("UseBlobResourceTicket", returnBlobResourceTicket);

            return service;
        }
    }
}
