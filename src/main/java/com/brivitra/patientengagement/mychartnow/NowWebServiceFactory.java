/*
 * Supplies one lazily created NowWebService and builds the HTTP requests behind it. Both builders
 * resolve a base URL by falling back from the most specific session object to the app-wide
 * UrlProvider, add a versioned suffix and a patient-index path, and set the user agent,
 * authorization, locale, device, cookie and website headers, the JSON processors and the request
 * parameters. The returned WebService has not been started; the caller attaches listeners and runs
 * it. The current-context builder accepts a null context, while the badge-count builder needs an
 * encounter context that has a patient.
 */
package com.brivitra.patientengagement.mychartnow;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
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
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class NowWebServiceFactory {

    /**
     * Created on the first getService call and reused afterwards; the private constructor keeps
     * DefaultNowWebService from being built outside this factory.
     */
    private static NowWebService instance = null;

    public static NowWebService getService(){
        if(instance == null) {
            instance = new DefaultNowWebService();
        }
        return instance;
    }

    public static class DefaultNowWebService implements NowWebService {

        private DefaultNowWebService() {}

        @Override
        public IWebService createCurrentContextService(PatientContext context, boolean shouldIncludeNonOriginalFeatures) {

            // Tries the patient's URL, then the user's URL, and uses the app-wide default when
            // both are blank or the context is null.
            String baseWebServiceUrl = null;
            if(context != null){
                if(context.getPatient() != null) {
                    baseWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getUser() != null) {
                    baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseWebServiceUrl)){
                baseWebServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            Uri.Builder uriBuilder = new Uri.Builder();
            // The suffix is joined to the base path itself rather than added as a new segment: for
            // base path B and patient index 42 the result is B_2018/42/Now/GetCurrentContext.
            uriBuilder.encodedPath(baseWebServiceUrl + "_2018");
            String path;
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = "{PatientIndex}/Now/GetCurrentContext";
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            } else {
                path = "{PatientIndex}/Now/GetCurrentContext";
            }
            uriBuilder.appendEncodedPath(path);
            WebService webService = new WebService(false);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The legacy ticket and the default prefix are used unless the application component
            // supplies a session token type whose prefix differs from the default; in that case
            // the user's OAuth2 token is sent with that prefix.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(appComponentAPI != null){
                authHeaderPrefix = appComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Without a user, no Authorization header is set.
            if(context != null && context.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix + context.getUser().getToken(tokenType));
            }

            if(context != null){
                if(context.getUser() != null){
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // The affinity cookie is sent only when non-blank, while the locale and device
                    // headers are added whenever a user exists.
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())){
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }


                }
                if(context.getOrganization() != null){
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON response is parsed into NowInfo, the type loadNowInfoWithCache casts its
            // result to.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, NowInfo.class, context));

            // Sent as a request parameter; the component API always passes true.
            webService.addParameter("IncludeNonOriginalFeatures", shouldIncludeNonOriginalFeatures);

            return webService;
        }

        @Override
        public IWebService createBadgeCountService(final String contextName, final EncounterContext context, final String encounterCSN, final String encounterUCI) {
            // Same fallback as the current-context builder, except that the encounter's URL is
            // tried before the patient's.
            String baseWebServiceUrl = null;
            if(context != null){
                if (context.getEncounter() != null){
                    baseWebServiceUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getPatient() != null){
                    baseWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getUser() != null) {
                    baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseWebServiceUrl)){
                baseWebServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            Uri.Builder uriBuilder = new Uri.Builder();
            // Uses the _2019 suffix, so for base path B and patient index 42 the path becomes
            // B_2019/42/Now/GetBadgeCount.
            uriBuilder.encodedPath(baseWebServiceUrl + "_2019");
            String path;
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = "{PatientIndex}/Now/GetBadgeCount";
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            } else {
                path = "{PatientIndex}/Now/GetBadgeCount";
            }
            uriBuilder.appendEncodedPath(path);
            WebService webService = new WebService(false);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Two token types are tracked: the patient's token is always read as the legacy
            // ticket, while the user's token switches to OAuth2 when the application prefix
            // differs from the default.
            TokenType defaultTokenType = TokenType.MyChartLegacyTicket;
            TokenType sessionTokenType = defaultTokenType;
            String authHeaderPrefix = "MyChart ";
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(appComponentAPI != null){
                authHeaderPrefix = appComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authHeaderPrefix.equals("MyChart ")) {
                    sessionTokenType = TokenType.OAuth2;
                }
            }
            // From here on, context and its patient are dereferenced without checks, so both must
            // be non-null; the user's token is used only when the patient's token is blank.
            String token = context.getPatient().getToken(defaultTokenType);
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null){
                token = context.getUser().getToken(sessionTokenType);
            }
            webService.setAuthorization(authHeaderPrefix + token);

            if(context.getUser() != null){
                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())){
                    webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            if(context.getOrganization() != null){
                webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BadgeCountResponse.class, context));

            // contextName, encounterCSN and encounterUCI are sent as the Name, NowEncounterCSN and
            // NowEncounterUCI parameters.
            webService.addParameter("Name", contextName);
            webService.addParameter("NowEncounterCSN", encounterCSN);
            webService.addParameter("NowEncounterUCI", encounterUCI);

            return webService;
        }
    }
}
