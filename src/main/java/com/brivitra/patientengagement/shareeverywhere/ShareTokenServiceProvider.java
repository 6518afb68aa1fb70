/*
 * Supplies the share-token request builder and assembles the request itself. getService creates
 * one ShareTokenServiceImpl on first use and hands it out afterwards. createShareTokenRequest
 * builds a JSON web service: the base URL comes from the patient, then the user, then the app-wide
 * provider, and gains a suffix and the patient-index path; the auth prefix and token type come
 * from the application component API, headers come from the user and organization, and the reason
 * is sent as AccessorName. The returned service is not run; the caller attaches listeners and runs
 * it.
 */
package com.brivitra.patientengagement.shareeverywhere;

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

public class ShareTokenServiceProvider {
    /**
     * Created on the first getService call and reused after that.
     */
    private static ShareTokenService service;

    public static ShareTokenService getService() {
        if(service == null) {
            service = new ShareTokenServiceImpl();
        }

        return service;
    }

    public static class ShareTokenServiceImpl implements ShareTokenService {

        /**
         * Private, so outside this file instances come only through getService.
         */
        private ShareTokenServiceImpl() {}

        @Override
        public IWebService createShareTokenRequest(PatientContext patientContext, String reason) {
            IWebService webService = new WebService<ShareTokenResponse>(false);

            Uri.Builder urlBuilder = new Uri.Builder();
            String baseWebServiceUrl = null;
            // Fallback order: the patient's URL, then the user's when the first is null or blank,
            // then the app-wide Interconnect URL.
            if(patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseWebServiceUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && patientContext.getUser() != null) {
                    baseWebServiceUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Appended with no separator, so a base "…/X" becomes "…/X_2017".
            baseWebServiceUrl += "_2017";

            // encodedPath takes the base as already encoded, so it is not escaped again.
            urlBuilder.encodedPath(baseWebServiceUrl);

            // The placeholder is replaced only when the patient implements IPEPatientIndex,
            // otherwise the literal "{PatientIndex}" stays; e.g. index 3 gives
            // "3/ShareEverywhere/GetShareToken".
            String path = "{PatientIndex}/ShareEverywhere/GetShareToken";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patientIndex = (IPEPatientIndex) patientContext.getPatient();
                path = path.replace("{PatientIndex}", "" + patientIndex.getPatientIndex());
            }
            // appendEncodedPath joins the path onto the base, adding a slash between them when
            // needed.
            urlBuilder.appendEncodedPath(path);

            webService.setUrl(urlBuilder.build().toString());

            String userAgentString = UserAgentProvider.getInstance().getUserAgentString();
            webService.setUserAgent(userAgentString);

            IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults are the legacy ticket type and prefix; any other prefix from the
            // application API switches the token type to OAuth2.
            TokenType ticketTokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            if (appApi != null) {
                authPrefix = appApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    ticketTokenType = TokenType.OAuth2;
                }
            }

            // No Authorization header is set when there is no user.
            if (patientContext != null && patientContext.getUser() != null) {
                String token = patientContext.getUser().getToken(ticketTokenType);
                webService.setAuthorization(authPrefix + token);
            }

            if(patientContext != null) {
                if (patientContext.getUser() != null) {
                    // Locale and device headers are added whenever a user exists; the cookie only
                    // when it is non-blank.
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if(patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // JSON both ways; the response processor targets ShareTokenResponse, which is what the
            // fragment's completion listener receives.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ShareTokenResponse.class, patientContext));

            // The reason typed in the dialog is sent as AccessorName.
            webService.addParameter("AccessorName", reason);

            // Returned without being started; the caller sets listeners and calls run.
            return webService;
        }
    }
}
