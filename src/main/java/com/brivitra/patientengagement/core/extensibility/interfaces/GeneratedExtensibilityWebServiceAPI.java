/*
 * Builds configured web-service requests for the extensibility link calls declared in
 * IExtensibilityWebServiceAPI, handed out through one lazily created implementation. Each public
 * method composes a URL from a base service address chosen by a fallback chain plus a namespace
 * suffix and a path, sets the user agent and an Authorization header, adds locale, device, cookie
 * and website headers from the context, and attaches JSON request and response processors. The
 * returned IWebService is only configured here and is never sent by this code. Three context
 * shapes are handled: encounter, patient and user, each with its own private URL and path helpers.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Holds the single implementation of IExtensibilityWebServiceAPI that callers reach through
 * getApi.
 */
public class GeneratedExtensibilityWebServiceAPI {

    /**
     * Stays null until the first getApi call, then holds the same instance for the life of the
     * class.
     */
    private static IExtensibilityWebServiceAPI _instance;

    /**
     * Creates the implementation on first use and returns that same object on every later call.
     */
    public static IExtensibilityWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new ExtensibilityWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Each method returns a new IWebService per call, so request state is not shared between
     * calls.
     */
    public static class ExtensibilityWebServiceAPIImpl implements IExtensibilityWebServiceAPI {

        /**
         * Private, so instances come only from getApi in the enclosing class.
         */
        private ExtensibilityWebServiceAPIImpl() {
        }

        /**
         * Uses the encounter context for the base URL (encounter, then patient, then user) and for
         * the token (patient first, then user); unlike the other two methods, it reads _context
         * without a null check.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> getExtensibleLinkEncounterContext(EncounterContext _context) {
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> _service = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            android.net.Uri.Builder builder = new android.net.Uri.Builder();
            // The base address already carries the namespace suffix, so the path is appended after
            // it: base B and patient index 3 give B_2016/3/Extensibility/GetExtensibleLink.
            builder.encodedPath(_encounterContextServiceUrl(_context));

            String path = _encounterContextUriTemplate(_context);
            builder.appendEncodedPath(path);
            _service.setUrl(builder.build().toString());

            String userAgentString = com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString();
            _service.setUserAgent(userAgentString);

            // The application component decides which token kind and header prefix to send; if it
            // is not registered, the legacy ticket with the default prefix literal is used.
            IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().
                    get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenTypeForHeader = TokenType.MyChartLegacyTicket;
            String authTokenType = "MyChart ";
            if (applicationAPI != null) {
                //If the prefix to use for the token in the auth header matches the prefix for a session ticket,
                //we will send the session ticket, otherwise we'll assume OAuth2.
                authTokenType = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the default literal switches the token lookup to OAuth2,
                // while the component's prefix is kept for the header.
                if (!authTokenType.equals("MyChart ")) {
                    tokenTypeForHeader = TokenType.OAuth2;
                }
            }

            // Prefer the patient's token of the header's type; fall back to the user's token when it is blank.
            String authToken = _context.getPatient() != null ? _context.getPatient().getToken(tokenTypeForHeader) : null;

            // Starts from the patient token so that a non-blank patient token always wins over the
            // user token.
            String tokenValue = authToken;

            // Falls back to the user only when the patient token is null or whitespace; with no
            // user, tokenValue stays equal to the blank patient value.
            if (StringUtils.isNullOrWhiteSpace(authToken) && _context.getUser() != null) {
                tokenValue = _context.getUser().getToken(tokenTypeForHeader);
            }

            // Both branches of the ternary resolve to tokenValue, so the header is prefix plus the
            // patient token when present, otherwise the user token.
            _service.setAuthorization(authTokenType + (StringUtils.isNullOrWhiteSpace(authToken) ? tokenValue : authToken));

            // Locale and device headers come only from the user; without a user, neither header is
            // added.
            if (_context.getUser() != null) {
                _service.addHeader("X-Epic-Locale", _context.getUser().getCommandLocaleString());
                _service.addHeader("X-Epic-DeviceID", _context.getUser().getDeviceID());
                // The cookie header is added only for a non-blank affinity value, so an empty
                // Cookie header is never sent.
                if (!StringUtils.isNullOrWhiteSpace(_context.getUser().getSessionAffinityCookie())) {
                    _service.addHeader("Cookie", _context.getUser().getSessionAffinityCookie());
                }
            }

            // The organization is read independently of the user, so this header can be present
            // even when the user is null.
            if (_context.getOrganization() != null) {
                _service.addHeader("X-Epic-WebsiteName", _context.getOrganization().getWebsiteName());
            }

            // The request body is serialized as JSON.
            com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor requestProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON);
            _service.setRequestProcessor(requestProcessor);

            // The response processor receives the same context, so parsing of
            // GetExtensibleLinkResponse can use the caller's session objects.
            com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> responseProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse.class, _context);
            _service.setResponseProcessor(responseProcessor);

            return _service;
        }

        /**
         * Resolves the base address by priority: encounter URL, then patient URL, then user URL,
         * then the app-wide Interconnect URL; a blank string counts as missing at each step. The
         * caller must pass an EncounterContext or null, because of the cast.
         */
        private String _encounterContextServiceUrl(Object _context) {
            String result = null;
            if (_context != null) {
                com.brivitra.patientengagement.core.session.EncounterContext context = (com.brivitra.patientengagement.core.session.EncounterContext)_context;
                if (context.getEncounter() != null) {
                    result = context.getEncounter().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
                // Runs only when the encounter gave nothing usable, keeping the encounter's URL
                // first.
                if(StringUtils.isNullOrWhiteSpace(result) && context.getPatient() != null){
                    result = context.getPatient().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(result) && context.getUser() != null){
                    result = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }
            // Also covers a null context, so a base address is always attempted even without
            // session objects.
            if (StringUtils.isNullOrWhiteSpace(result)) {
                result = com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            // The suffix matches Namespace_2016 on the interface; if every source is blank, the
            // suffix is appended to whatever the global provider returned.
            return result + "_2016";
        }

        /**
         * Fills the placeholder in the same template declared on the interface.
         */
        private String _encounterContextUriTemplate(Object _context) {
            String result = "{PatientIndex}/Extensibility/GetExtensibleLink";
            // The placeholder is replaced only when the patient implements IPEPatientIndex;
            // otherwise the literal {PatientIndex} stays in the path.
            if(_context != null && ((com.brivitra.patientengagement.core.session.EncounterContext)_context).getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex){
                // Concatenating with an empty string turns whatever getPatientIndex returns into
                // its text form.
                String pi = ""+((com.brivitra.patientengagement.core.session.IPEPatientIndex)((com.brivitra.patientengagement.core.session.EncounterContext)_context).getPatient()).getPatientIndex();
                result = result.replace("{PatientIndex}",pi);
            }
            return result;
        }

        /**
         * Same request layout as the encounter variant, except that the base URL skips the
         * encounter, the token comes only from the user, and a null context is tolerated.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> getExtensibleLinkPatientContext(PatientContext _context) {
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> _service = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            android.net.Uri.Builder builder = new android.net.Uri.Builder();
            builder.encodedPath(_patientContextServiceUrl(_context));

            String path = _patientContextUriTemplate(_context);
            builder.appendEncodedPath(path);
            _service.setUrl(builder.build().toString());

            String userAgentString = com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString();
            _service.setUserAgent(userAgentString);

            IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().
                   get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenTypeForHeader = TokenType.MyChartLegacyTicket;
            String authTokenType = "MyChart ";
            if (applicationAPI != null) {
                //If the prefix to use for the token in the auth header matches the prefix for a session ticket,
                //we will send the session ticket, otherwise we'll assume OAuth2.
                authTokenType = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authTokenType.equals("MyChart ")) {
                    tokenTypeForHeader = TokenType.OAuth2;
                }
            }

           // With no user, no Authorization header is set here at all; there is no patient-token
           // fallback in this variant.
           if (_context != null && _context.getUser() != null) {
                String authToken = _context.getUser().getToken(tokenTypeForHeader);
                _service.setAuthorization(authTokenType + authToken);
            }

            // Guards all context-derived headers, so a null context still yields a request with
            // only the URL, user agent and processors.
            if (_context != null) {
                if(_context.getUser() != null) {
                    _service.addHeader("X-Epic-Locale", _context.getUser().getCommandLocaleString());
                    _service.addHeader("X-Epic-DeviceID", _context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(_context.getUser().getSessionAffinityCookie())) {
                        _service.addHeader("Cookie", _context.getUser().getSessionAffinityCookie());
                    }
                }

              if (_context.getOrganization() != null) {
                    _service.addHeader("X-Epic-WebsiteName", _context.getOrganization().getWebsiteName());
                }
            }

            com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor requestProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON);
            _service.setRequestProcessor(requestProcessor);

            com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> responseProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse.class, _context);
            _service.setResponseProcessor(responseProcessor);

            return _service;
        }

        /**
         * Same fallback chain as the encounter helper, starting at the patient: patient URL, user
         * URL, then the global Interconnect URL, each skipped when blank.
         */
        private String _patientContextServiceUrl(Object _context) {
            String result = null;
            if (_context != null) {
                com.brivitra.patientengagement.core.session.PatientContext context = (com.brivitra.patientengagement.core.session.PatientContext)_context;
                if (context.getPatient() != null) {
                    result = context.getPatient().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(result) && context.getUser() != null){
                    result = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(result)) {
                result = com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            return result + "_2016";
        }

        /**
         * Same substitution rule as the encounter template, applied to a PatientContext; a
         * non-IPEPatientIndex patient leaves the placeholder in place.
         */
        private String _patientContextUriTemplate(Object _context) {
            String result = "{PatientIndex}/Extensibility/GetExtensibleLink";
            if(_context != null && ((com.brivitra.patientengagement.core.session.PatientContext)_context).getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex){
                String pi = ""+((com.brivitra.patientengagement.core.session.IPEPatientIndex)((com.brivitra.patientengagement.core.session.PatientContext)_context).getPatient()).getPatientIndex();
                result = result.replace("{PatientIndex}",pi);
            }
            return result;
        }

        /**
         * Targets a path without a patient index and a different namespace suffix; auth and header
         * handling match the patient-context variant.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> getNPPExtensibleLink(UserContext _context) {
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> _service = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            android.net.Uri.Builder builder = new android.net.Uri.Builder();
            builder.encodedPath(_userContextServiceUrl(_context));

            // No placeholder substitution is needed, so the fixed path from the interface
            // annotation is appended directly.
            builder.appendEncodedPath("Extensibility/GetNPPExtensibleLink");
            _service.setUrl(builder.build().toString());

            String userAgentString = com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString();
            _service.setUserAgent(userAgentString);

            IApplicationComponentAPI applicationAPI = (IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().
                   get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenTypeForHeader = TokenType.MyChartLegacyTicket;
            String authTokenType = "MyChart ";
            if (applicationAPI != null) {
                //If the prefix to use for the token in the auth header matches the prefix for a session ticket,
                //we will send the session ticket, otherwise we'll assume OAuth2.
                authTokenType = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authTokenType.equals("MyChart ")) {
                    tokenTypeForHeader = TokenType.OAuth2;
                }
            }

           // The token comes only from the user; without one, the request carries no Authorization
           // header from this method.
           if (_context != null && _context.getUser() != null) {
                String authToken = _context.getUser().getToken(tokenTypeForHeader);
                _service.setAuthorization(authTokenType + authToken);
            }

            if (_context != null) {
                if(_context.getUser() != null) {
                    _service.addHeader("X-Epic-Locale", _context.getUser().getCommandLocaleString());
                    _service.addHeader("X-Epic-DeviceID", _context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(_context.getUser().getSessionAffinityCookie())) {
                        _service.addHeader("Cookie", _context.getUser().getSessionAffinityCookie());
                    }
                }

              if (_context.getOrganization() != null) {
                    _service.addHeader("X-Epic-WebsiteName", _context.getOrganization().getWebsiteName());
                }
            }

            com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor requestProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON);
            _service.setRequestProcessor(requestProcessor);

            com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> responseProcessor = com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse.class, _context);
            _service.setResponseProcessor(responseProcessor);

            return _service;
        }

        /**
         * Only the user's URL is consulted before the app-wide Interconnect URL.
         */
        private String _userContextServiceUrl(Object _context) {
            String result = null;
            if (_context != null) {
                com.brivitra.patientengagement.core.session.UserContext context = (com.brivitra.patientengagement.core.session.UserContext)_context;
                // result is always null at this point, so only the user check decides whether the
                // user's URL is read.
                if (StringUtils.isNullOrWhiteSpace(result) && context.getUser() != null) {
                    result = context.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(result)) {
                result = com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            // This suffix matches Namespace_2023 on the interface, unlike the two patient-level
            // calls.
            return result + "_2023";
        }

    }
}
