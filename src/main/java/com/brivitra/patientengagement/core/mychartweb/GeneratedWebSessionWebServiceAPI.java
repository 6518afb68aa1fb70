/*
 * Builds configured request objects for two endpoint families on a web-session service: one that
 * obtains a login token and one that obtains a web URL. Each method resolves a base service URL
 * from the most specific context object that supplies a non-blank one, falling back to the
 * application-wide UrlProvider. It then appends a version suffix and an endpoint path and sets the
 * user agent and the Authorization value. It also adds locale, device, cookie and website-name
 * headers, JSON request and response processors, and the caller's named parameters. The token type
 * and header prefix come from the Application component API when one is registered. No state is
 * shared between calls apart from the lazily created singleton that getApi hands out, and every
 * method returns its object to the caller.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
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

/**
 * Entry point for the request builders; callers reach the implementation only through getApi,
 * because the nested class's constructor is private and only this enclosing class can invoke it.
 */
public class GeneratedWebSessionWebServiceAPI {
    /**
     * Stays null until the first getApi call; from then on it refers to the one implementation
     * instance that every later call returns.
     */
    private static IWebSessionWebServiceAPI _instance;

    /**
     * Creates the implementation on the first call and returns the cached instance afterwards, so
     * all callers build requests through the same object.
     */
    public static IWebSessionWebServiceAPI getApi() {
        if (null == _instance) {
            _instance = new WebSessionWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Every method starts from its own new Uri.Builder and WebService, so no request state carries
     * over between calls; only values read from the shared providers are common to them.
     */
    public static class WebSessionWebServiceAPIImpl implements IWebSessionWebServiceAPI {

        /**
         * Private, so the only instance is the one getApi creates and caches.
         */
        private WebSessionWebServiceAPIImpl() {
        }

        /**
         * Encounter variant of the login-token request, using the 2015 suffix and a patient-index
         * path. Unlike the patient and user variants, it reads the patient's token and the
         * context's user and organization without first checking context for null, so a non-null
         * context with a non-null patient is a precondition once the token step is reached.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(EncounterContext context, java.lang.String Mode, java.util.List<Parameter> Parameters, java.lang.String Access, java.lang.String WebsiteName, boolean IsExternal, java.lang.String OrgID, java.lang.Boolean UsePayerWebsite) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetLoginTokenResponse> webService = new WebService<>(false);

            // Starts as null so that each fallback below runs only while no usable URL has been
            // found yet.
            String url = null;    
            // URL precedence is encounter, then patient, then user; a level is consulted only when
            // the previous one returned null or whitespace. For example, an encounter returning a
            // blank string and a patient returning a real URL leaves the patient's URL in use.
            if (null != context) {
                if (null != context.getEncounter()) {
                   url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getPatient()) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getUser()) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Covers a null context as well as every context level coming back blank; the
            // application-wide URL of the same type is used instead.
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is concatenated directly onto the base string rather than added as a path
            // segment, so a base B becomes B_2015. encodedPath stores the value as already
            // encoded, so no escaping is applied.
            uriBuilder.encodedPath(url + "_2015");
            // Holds -1 only as a marker that no index was read; the value is written into the path
            // only inside the branch below.
            int patientIndex = -1;
            String path = "{PatientIndex}/GetMyChartLoginToken";
            if (null != context) {
                // The placeholder is substituted only when the patient object implements
                // IPEPatientIndex. With index 3 the path becomes 3, a slash and the endpoint name,
                // which is appended after B_2015.
                if (context.getPatient() instanceof IPEPatientIndex) {
                    patientIndex = ((IPEPatientIndex)context.getPatient()).getPatientIndex();
                    path = path.replace("{PatientIndex}", "" + patientIndex);
                }
            }
            // appendEncodedPath joins the segment to the base with a slash separator and does not
            // escape it.
            uriBuilder.appendEncodedPath(path);
            // The built URI string becomes the final request URL; the header and parameter calls
            // that follow do not alter it.
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // These defaults, the legacy ticket type with its prefix, stay in force only when no
            // Application component API is registered.
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            // The header prefix is taken from the component's chosen type, and then the type is
            // normalised. A prefix exactly equal to the legacy one maps to MyChartLegacyTicket and
            // any other prefix maps to OAuth2, so only these two token types are ever requested
            // from the context objects.
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // The patient's token is requested with the same type as the user's
            String token = context.getPatient().getToken(tokenType);
            // The user's token is looked up only when the patient has no usable ticket; a
            // whitespace-only ticket counts as none. Both tokens use the resolved type.
            if (StringUtils.isNullOrWhiteSpace(token)) {
                if (null != context.getUser()) {
                    token = context.getUser().getToken(tokenType);
                }
            }
            // In this variant Authorization is always set, as the resolved prefix immediately
            // followed by the selected token's text.
            webService.setAuthorization(tokenPrefix + token);
            // The locale and device-ID headers both come from the user, so a context without a
            // user gets neither of them and no cookie header either.
            if (null != context.getUser()) {
                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                // The affinity cookie is sent only when it is non-blank, so an empty or whitespace
                // value adds no Cookie header at all.
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            // The website-name header comes from the organization object and is set independently
            // of the WebsiteName parameter passed by the caller.
            if (null != context.getOrganization()) {
                webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            // Both directions use JSON. The response processor is bound to GetLoginTokenResponse
            // and receives the same context, so parsing can relate the result back to the patient
            // or encounter.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));
            // Parameters are added under their declared names in this fixed order. The primitive
            // IsExternal is boxed, while UsePayerWebsite is a Boolean and may be passed as null.
            webService.addParameter("Mode", Mode);
            webService.addParameter("Parameters", Parameters);
            webService.addParameter("Access", Access);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("IsExternal", IsExternal);
            webService.addParameter("OrgID", OrgID);
            webService.addParameter("UsePayerWebsite", UsePayerWebsite);
            return webService;
        }

        /**
         * Login-token request for a user context with no patient. It uses the 2018 suffix and a
         * fixed endpoint path with no patient index, so base B yields B_2018, a slash and the
         * endpoint name.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForNPP(UserContext context, java.lang.String Mode, java.util.List<Parameter> Parameters, java.lang.String Access, java.lang.String WebsiteName, boolean IsExternal, java.lang.String OrgID, java.lang.Boolean UsePayerWebsite) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetLoginTokenResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                // url is still null at this point, so the blank check always passes and the user's
                // URL is the only context-level source consulted.
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            // A null context or a user without a non-blank URL falls back to the application-wide
            // URL.
            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String path = "GetMyChartLoginTokenForNpp";
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            // Token type and prefix resolution is the same two-way normalisation as in the
            // encounter variant: the legacy prefix gives the legacy ticket, and anything else
            // gives OAuth2.
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // Only the user's token is used here. When the context or user is null, this method
            // sets no Authorization value at all instead of sending a prefix alone.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            // All header additions sit behind the context null check, so a null context yields a
            // request carrying only the URL, user agent, processors and parameters.
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The UserContext itself is passed to the response processor, because this variant has
            // no patient-level context.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("Parameters", Parameters);
            webService.addParameter("Access", Access);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("IsExternal", IsExternal);
            webService.addParameter("OrgID", OrgID);
            webService.addParameter("UsePayerWebsite", UsePayerWebsite);
            return webService;
        }

        /**
         * Patient-context login-token request. It shares the 2015 suffix and patient-index path of
         * the encounter variant, but looks up the URL from the patient and then the user only.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForPatient(PatientContext context, java.lang.String Mode, java.util.List<Parameter> Parameters, java.lang.String Access, java.lang.String WebsiteName, boolean IsExternal, java.lang.String OrgID, java.lang.Boolean UsePayerWebsite) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetLoginTokenResponse> webService = new WebService<>(false);

            String url = null;    
            // The patient's URL is tried first, and the user is consulted only when the patient is
            // null or returns a blank URL.
            if (null != context) {
                if (null != context.getPatient()) {
                   url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2015");
            int patientIndex = -1;
            String path = "{PatientIndex}/GetMyChartLoginToken";
            // The index is taken from the patient only when it implements IPEPatientIndex; for
            // example, index 0 places 0 and a slash before the endpoint name.
            if (null != context) {
                if (context.getPatient() instanceof IPEPatientIndex) {
                    patientIndex = ((IPEPatientIndex)context.getPatient()).getPatientIndex();
                    path = path.replace("{PatientIndex}", "" + patientIndex);
                }
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // Unlike the encounter variant, the patient's own token is never read here;
            // Authorization comes from the user alone and is skipped when there is no user.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            // Headers are added only from whichever of user and organization is present, and every
            // access is guarded by the context null check.
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("Parameters", Parameters);
            webService.addParameter("Access", Access);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("IsExternal", IsExternal);
            webService.addParameter("OrgID", OrgID);
            webService.addParameter("UsePayerWebsite", UsePayerWebsite);
            return webService;
        }

        /**
         * Older-style URL request for an encounter. It uses the 2018 suffix and a fixed endpoint
         * path without a patient index, while following the encounter token rules of patient first
         * and user second.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(EncounterContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            // The same three-level URL precedence as the encounter login-token request applies:
            // encounter, then patient, then user, then the application default.
            if (null != context) {
                if (null != context.getEncounter()) {
                   url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getPatient()) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getUser()) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // With base B the final URL is B_2018, a slash and the endpoint name, whatever patient
            // is in the context.
            uriBuilder.encodedPath(url + "_2018");
            String path = "GetMyChartUrl";
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // The patient's token is requested with the same type as the user's
            String token = context.getPatient().getToken(tokenType);
            // The user's token replaces the patient's only when the patient's value is null or
            // whitespace; when there is no user, the patient's blank value is kept and still
            // concatenated after the prefix.
            if (StringUtils.isNullOrWhiteSpace(token)) {
                if (null != context.getUser()) {
                    token = context.getUser().getToken(tokenType);
                }
            }
            // Set unconditionally, as in the encounter login-token request, so a non-null context
            // is required before this point.
            webService.setAuthorization(tokenPrefix + token);
            if (null != context.getUser()) {
                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            if (null != context.getOrganization()) {
                webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            // URL requests add only four parameters, and in a different order from the login-token
            // requests: Mode, WebsiteName, Access, then Parameters.
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

        /**
         * Older-style URL request for a patient context. It resolves the URL from the patient and
         * then the user, with the 2018 suffix and no index in the path.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(PatientContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                if (null != context.getPatient()) {
                   url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String path = "GetMyChartUrl";
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // Only the user's token is used; a context whose patient holds a token but has no user
            // is sent without any Authorization value.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as GetMyChartUrlResponse with the patient context attached.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

        /**
         * Older-style URL request for a plain user context, with the URL coming only from the user
         * or the application default and the 2018 suffix.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(UserContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                // The inner blank check is always true because url has just been initialised to
                // null.
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String path = "GetMyChartUrl";
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // Authorization is set only when both the context and its user are non-null.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

        /**
         * Current URL request for an encounter. It uses the 2023 suffix and a patient-index path,
         * and takes the token from the patient first and the user second.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(EncounterContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                if (null != context.getEncounter()) {
                   url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getPatient()) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && null != context.getUser()) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // With base B and patient index 3, the final URL is B_2023, a slash, 3, a slash and
            // the endpoint name.
            uriBuilder.encodedPath(url + "_2023");
            int patientIndex = -1;
            String path = "{PatientIndex}/GetMyChartUrl";
            // Substitution happens only for a patient implementing IPEPatientIndex; the getPatient
            // call itself sits after the context null check.
            if (null != context) {
                if (context.getPatient() instanceof IPEPatientIndex) {
                    patientIndex = ((IPEPatientIndex)context.getPatient()).getPatientIndex();
                    path = path.replace("{PatientIndex}", "" + patientIndex);
                }
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // The patient's token is requested with the same type as the user's
            String token = context.getPatient().getToken(tokenType);
            // A null or whitespace patient token triggers the user lookup, and a missing user
            // leaves the patient's value in place.
            if (StringUtils.isNullOrWhiteSpace(token)) {
                if (null != context.getUser()) {
                    token = context.getUser().getToken(tokenType);
                }
            }
            webService.setAuthorization(tokenPrefix + token);
            if (null != context.getUser()) {
                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            // The organization header is checked separately from the user block, so it is sent
            // even when the context has no user.
            if (null != context.getOrganization()) {
                webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

        /**
         * Current URL request for a patient context. It uses the 2023 suffix and patient-index
         * path, the patient-then-user URL order, and a token from the user only.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(PatientContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                if (null != context.getPatient()) {
                   url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2023");
            int patientIndex = -1;
            String path = "{PatientIndex}/GetMyChartUrl";
            // The same IPEPatientIndex test as the encounter variant decides whether the index is
            // written into the path.
            if (null != context) {
                if (context.getPatient() instanceof IPEPatientIndex) {
                    patientIndex = ((IPEPatientIndex)context.getPatient()).getPatientIndex();
                    path = path.replace("{PatientIndex}", "" + patientIndex);
                }
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // The patient's token is never consulted here; without a user, no Authorization value
            // is set.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

        /**
         * Current URL request for a user context. A patient index is used only when the passed
         * object is also a PatientContext whose patient implements IPEPatientIndex.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(UserContext context, java.lang.String Mode, java.lang.String WebsiteName, java.lang.String Access, java.util.List<Parameter> Parameters) {
            Uri.Builder uriBuilder = new Uri.Builder();
            IWebService<GetMyChartUrlResponse> webService = new WebService<>(false);

            String url = null;    
            if (null != context) {
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    if (null != context.getUser()) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2023");
            int patientIndex = -1;
            String path = "{PatientIndex}/GetMyChartUrl";
            if (null != context) {
                // A UserContext carries no patient by itself, so the cast to PatientContext is the
                // only route to an index in this method.
                if (context instanceof PatientContext) {
                    PatientContext patientContext = (PatientContext)context;
                    if (patientContext.getPatient() instanceof IPEPatientIndex) {
                        patientIndex = ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex();
                        path = path.replace("{PatientIndex}", "" + patientIndex);
                    }
                }
            }
            // Any placeholder that was not substituted above is replaced with -1, so a plain user
            // context yields -1, a slash and the endpoint name. When an index was already written
            // in, this replace finds nothing to change.
            path = path.replace("{PatientIndex}", String.valueOf(-1));
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            String tokenPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                    IApplicationComponentAPI.class);
            if (null != appComponentAPI) {
                tokenType = appComponentAPI.getTokenTypeForSessionTicket();
                tokenPrefix = tokenType.getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                } else {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
            }
            // The token comes only from the user, using the normalised type; a missing user means
            // no Authorization value is set.
            if (null != context) {
                if (null != context.getUser()) {
                    String token = context.getUser().getToken(tokenType);
                    webService.setAuthorization(tokenPrefix + token);
                }
            }
            // The header rules match the other user-context variants: user-derived headers and
            // cookie when a user exists, and the website-name header when an organization exists.
            if (null != context) {
                if (null != context.getUser()) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }
                if (null != context.getOrganization()) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the context as passed, whether it is a plain
            // UserContext or a PatientContext.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            webService.addParameter("Mode", Mode);
            webService.addParameter("WebsiteName", WebsiteName);
            webService.addParameter("Access", Access);
            webService.addParameter("Parameters", Parameters);
            return webService;
        }

    }
}
