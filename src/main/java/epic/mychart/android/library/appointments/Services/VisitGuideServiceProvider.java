/*
 * Builds configured web-service objects for fetching a visit guide as JSON, through a lazily
 * created singleton factory. Both createService overloads follow the same steps. They choose a
 * base URL from the patient, then the user, then the app-wide default; append a path suffix and
 * the patient index path; attach authorization and session headers taken from the PatientContext;
 * and set request and response processors. They differ in the suffix, the request format, the
 * parameter names and the extra identifier parameter.
 */
package epic.mychart.android.library.appointments.Services;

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

public class VisitGuideServiceProvider {

    private static VisitGuideWebServiceFactory instance;

    /**
     * Creates the implementation on the first call and returns that same instance on every later
     * call.
     */
    public static VisitGuideWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new VisitGuideServiceImpl();
        }

        return instance;
    }

    public static class VisitGuideServiceImpl implements VisitGuideWebServiceFactory {

        /**
         * Builds a GET-format service that sends useBlobResourceTicket as a parameter. It only
         * configures and returns the service; no call on it is made here.
         */
        @Override
        public IWebService<GetVisitGuideResponse> createService(PatientContext context, boolean useBlobTicket) {
            IWebService<GetVisitGuideResponse> wsService;
            // Kept as the concrete WebService so it can be configured, and returned through the
            // IWebService variable.
            WebService<GetVisitGuideResponse> service = new WebService<>(false);

            Uri.Builder uBuilder = new Uri.Builder();
            String patientWebServiceUrl = null;
            // A null context is allowed: every context-derived value is skipped and the default
            // base URL is used.
            if (context != null) {
                if (context.getPatient() != null)
                    patientWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);

                // Falls back to the user's URL only when the patient gave none or a blank one.
                if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) && context.getUser() != null) {
                    patientWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String visitGuideWebservicePath;
            if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl)) {
                // Used when no patient or user URL is available, or when both are blank.
                visitGuideWebservicePath = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            } else {
                visitGuideWebservicePath = patientWebServiceUrl;
            }
            // The suffix is joined straight onto the base string with no separator, so a base path
            // B becomes B_2017 before the patient segments are added.
            visitGuideWebservicePath += "_2017";
            uBuilder.encodedPath(visitGuideWebservicePath);

            String encodedPatientIndex;
            // When the patient does not expose a patient index, the literal {PatientIndex}
            // placeholder stays in the path. Otherwise it is replaced, so index 3 gives
            // 3/visits/guide.
            if (context == null || !(context.getPatient() instanceof IPEPatientIndex)) {
                encodedPatientIndex = "{PatientIndex}/visits/guide";
            } else {
                encodedPatientIndex = "{PatientIndex}/visits/guide"
                        .replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uBuilder.appendEncodedPath(encodedPatientIndex);
            wsService = service;

            service.setUrl(uBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Get Default ACCESS Fallback.
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderDefaultPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (api != null) {
                authHeaderDefaultPrefix = api.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the default one switches the token to the OAuth2 type.
                // With no application API, the default prefix and legacy ticket type are kept.
                if (!authHeaderDefaultPrefix.equals("MyChart "))
                    tokenType = TokenType.OAuth2;
            }

            if (context != null && context.getUser() != null) {
                // Without a user, no authorization header is set at all.
                service.setAuthorization(authHeaderDefaultPrefix + context.getUser().getToken(tokenType));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    // The locale and device ID headers are added whenever a user exists, with
                    // whatever values the user returns.
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The cookie header is added only when the stored session affinity value is
                    // non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    // The website name header depends only on the organization, so it is sent even
                    // when there is no user.
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Uses the GET request processor, while the other overload uses the JSON one.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor( WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetVisitGuideResponse.class, context));
            // The parameter name starts in lowercase here, while the other overload sends
            // UseBlobResourceTicket.
            service.addParameter("useBlobResourceTicket", useBlobTicket);

            return wsService;
        }

        /**
         * Builds the service the same way as the two-argument overload, except for the _2025
         * suffix, the JSON request format and the extra Csn parameter that carries
         * visitGuideFileId.
         */
        @Override
        public IWebService<GetVisitGuideResponse> createService(PatientContext context, boolean useBlobTicket, String visitGuideFileId) {
            IWebService<GetVisitGuideResponse> wsService;
            WebService<GetVisitGuideResponse> service = new WebService<>(false);

            Uri.Builder uBuilder = new Uri.Builder();
            String patientWebServiceUrl = null;
            if (context != null) {
                if (context.getPatient() != null)
                    patientWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);

                if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) && context.getUser() != null) {
                    patientWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String visitGuideWebservicePath;
            if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl)) {
                visitGuideWebservicePath = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            } else {
                visitGuideWebservicePath = patientWebServiceUrl;
            }
            // Joined without a separator, just as in the other overload, giving B_2025 for a base
            // path B.
            visitGuideWebservicePath += "_2025";
            uBuilder.encodedPath(visitGuideWebservicePath);

            String encodedPatientIndex;
            if (context == null || !(context.getPatient() instanceof IPEPatientIndex)) {
                encodedPatientIndex = "{PatientIndex}/visits/guide";
            } else {
                encodedPatientIndex = "{PatientIndex}/visits/guide"
                        .replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uBuilder.appendEncodedPath(encodedPatientIndex);
            wsService = service;

            service.setUrl(uBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Get Default ACCESS Fallback.
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderDefaultPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (api != null) {
                authHeaderDefaultPrefix = api.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderDefaultPrefix.equals("MyChart "))
                    tokenType = TokenType.OAuth2;
            }

            if (context != null && context.getUser() != null) {
                service.setAuthorization(authHeaderDefaultPrefix + context.getUser().getToken(tokenType));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor( WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetVisitGuideResponse.class, context));
            service.addParameter("UseBlobResourceTicket",  useBlobTicket);
            // The third argument is sent under the name Csn.
            service.addParameter("Csn", visitGuideFileId);

            return wsService;
        }

        /**
         * Because the constructor is private, only the enclosing provider can create the
         * implementation, through getInstance.
         */
        private VisitGuideServiceImpl() { }
    }




}
