/*
 * Builds the web service request that fetches a patient's screenings as a JSON ScreeningsResponse.
 * getProvider creates one DefaultRequestFactory on first use and returns that same factory on
 * later calls. createRequest then builds a WebService from the PatientContext: it picks a base
 * URL, appends the patient path, sets the user agent and authorization, adds locale, device,
 * cookie and website headers, and attaches JSON request and response processors. A null
 * PatientContext still yields a request, built on the application-wide URL with no authorization
 * or patient headers.
 */
package epic.mychart.android.library.screenings;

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

import epic.mychart.android.library.healthsummary.ScreeningsResponse;

/**
 * Class to get the provider for creating the {@link DefaultRequestFactory}
 *
 */
public class ScreeningsServiceProvider {
    /**
     * Cached factory shared by all callers; it stays null until the first getProvider call.
     */
    private static ScreeningsRequestFactory provider;

    public static ScreeningsRequestFactory getProvider() {
        if (provider == null) {
            provider = new DefaultRequestFactory();
        }
        return provider;
    }

    /**
     * The provider for creating the request
     *
     */
    public static class DefaultRequestFactory implements ScreeningsRequestFactory {

        /**
         * Private, so instances come only through getProvider.
         */
        private DefaultRequestFactory() {
        }

        @Override
        public IWebService createRequest(PatientContext itemID) {

            WebService<ScreeningsResponse> service = new WebService<ScreeningsResponse>(false);
            String url = "";

            Uri.Builder builder = new Uri.Builder();
            // Base URL fallback order: the patient's Interconnect URL, then the user's if the
            // patient gave none or only whitespace, then the application-wide one from UrlProvider
            // below.
            if (itemID != null) {
                if (itemID.getPatient() != null) {
                    url = itemID.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && itemID.getUser() != null) {
                    url = itemID.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }


            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is appended to whichever base URL won, before the path is added.
            url = url + "_2019";

            builder.encodedPath(url);

            // The placeholder is filled only when the patient implements IPEPatientIndex; for
            // example, index 3 gives 3/Screenings. Otherwise the literal {PatientIndex} text stays
            // in the path.
            String path = "{PatientIndex}/Screenings";
            if (itemID != null && itemID.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) itemID.getPatient()).getPatientIndex());
            }

            builder.appendEncodedPath(path);
            String urlStr = builder.build().toString();
            service.setUrl(urlStr);

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The defaults are the legacy ticket with the MyChart prefix. When the application
            // component reports any other header prefix, the OAuth2 token is sent with that prefix
            // instead.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authPrefix = "MyChart ";
            if (api != null) {
                authPrefix = api.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Authorization is set only when a user is present, as the prefix followed by the
            // user's token of the chosen type.
            if (itemID != null && itemID.getUser() != null) {
                service.setAuthorization(authPrefix + itemID.getUser().getToken(tokenType));
            }

            if (itemID != null) {
                if (itemID.getUser() != null) {
                    service.addHeader("X-Epic-Locale", itemID.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", itemID.getUser().getDeviceID());
                    // The Cookie header is added only when the session affinity cookie has visible
                    // text.
                    if (!StringUtils.isNullOrWhiteSpace(itemID.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", itemID.getUser().getSessionAffinityCookie());
                    }
                }
                if (itemID.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", itemID.getOrganization().getWebsiteName());
                }
            }

            // Set the request and response processors.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parses the JSON reply into ScreeningsResponse and is handed the same PatientContext.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ScreeningsResponse.class, itemID));

            return service;
        }
    }
}
