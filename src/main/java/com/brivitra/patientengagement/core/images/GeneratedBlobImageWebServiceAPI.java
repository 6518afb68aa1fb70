/*
 * Builds by hand the IWebService for the GetProviderBlobPhoto call declared in
 * IBlobImageWebServiceAPI. getApi lazily creates one shared implementation. Each
 * getProviderBlobPhoto call makes a fresh WebService and takes its URL, authorization, headers and
 * JSON processors from the PatientContext, the application component and the global providers. It
 * then adds the five request parameters and returns the configured service to the caller.
 */
package com.brivitra.patientengagement.core.images;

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

public class GeneratedBlobImageWebServiceAPI {

    /**
     * Created on the first getApi call and reused afterwards; nothing resets it.
     */
    private static IBlobImageWebServiceAPI _instance;

    public static IBlobImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new GeneratedBlobImageWebServiceAPI.BlobImageWebServiceAPIImpl();
        }

        return _instance;
    }

    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {

        @Override
        public IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(
                PatientContext patientContext,
                String serID,
                String organizationID,
                boolean isExternal,
                boolean isSerIdEncrypted,
                boolean useBlobResourceTicket) {
            // A new service is made per call, so callers never share request state.
            IWebService<ProviderBlobPhotoResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            String patientUrl = null;

            // The base URL is the patient's Interconnect URL, then the user's if that is blank,
            // then the global UrlProvider default; a null patientContext goes straight to the
            // default.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    patientUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(patientUrl) && patientContext.getUser() != null) {
                    patientUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            url = StringUtils.isNullOrWhiteSpace(patientUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : patientUrl;
            // The suffix is appended to whichever base was chosen, whatever its source.
            url = url + "_2016";

            uriBuilder.encodedPath(url);

            // Only a patient implementing IPEPatientIndex fills the placeholder with its index, so
            // index 3 gives "3/Shared/GetProviderBlobPhoto"; otherwise the literal
            // "{PatientIndex}" text is appended unchanged.
            if (!(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex)) {
                uriBuilder.appendEncodedPath("{PatientIndex}/Shared/GetProviderBlobPhoto");
            } else {
                uriBuilder.appendEncodedPath("{PatientIndex}/Shared/GetProviderBlobPhoto".replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + ""));
            }

            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The default is the legacy ticket with the "MyChart " prefix. When the application
            // component supplies any other prefix, the OAuth2 token is requested instead, and the
            // supplied prefix is used either way.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            if (app != null) {
                authPrefix = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // With no user, no Authorization header is set at all.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The session-affinity cookie is sent only when non-blank, while the locale
                    // and device ID headers are added whenever a user exists.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Responses are parsed as JSON into ProviderBlobPhotoResponse, with the patient
            // context passed to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, patientContext));

            // These names match the @Parameter names in IBlobImageWebServiceAPI; the three flags
            // are added as booleans, not strings.
            webService.addParameter("SerID", serID);
            webService.addParameter("OrganizationID", organizationID);
            webService.addParameter("IsExternal", isExternal);
            webService.addParameter("IsSerIdEncrypted", isSerIdEncrypted);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);

            return webService;
        }
    }
}
