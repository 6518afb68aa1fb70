/*
 * Builds configured web service objects for the home-page feed. A lazily created default factory
 * turns a user or patient context plus request data into a service with its URL, user agent,
 * authorization, headers, JSON processors and parameters set. Each builder runs the same steps in
 * order: resolve a base endpoint, add a path suffix and action, choose a token type and prefix,
 * then add headers from whatever parts of the context are present. The builders differ in action
 * path, URL lookup, response type and added parameters.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class ItemFeedWebServices {
    /**
     * Shared factory, created on the first getInstance call and returned unchanged on every call
     * after that.
     */
    private static ItemFeedWebServiceFactory instance;

    public static ItemFeedWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new DefaultItemFeedWebServiceFactory();
        }
        return instance;
    }

    /**
     * Its private constructor means only the enclosing class creates it, through getInstance.
     */
    public static class DefaultItemFeedWebServiceFactory implements ItemFeedWebServiceFactory {

        private DefaultItemFeedWebServiceFactory() {
        }

        /**
         * Builds a call to homepage/<patient index>/<actionAndQuerystring> and parses the reply as
         * EmptyResponse. IsExternal and OrgID are added as parameters. The action text goes into
         * an encoded path without further encoding, so the caller must pass it already encoded.
         */
        @Override
        public IWebService createExternalService(UserContext context, String actionAndQuerystring, boolean isExternal, String orgId) {
            IWebService service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Null-safety checks to avoid crashing threads.
            String epUrl = null;
            // The user's own interconnect URL is preferred. The provider URL is used only when
            // there is no context or user, or when the user's URL is null or blank.
            if (context != null && StringUtils.isNullOrWhiteSpace(epUrl)) {
                if(context.getUser() != null){
                    epUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(epUrl)) {
                epUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The builder has only a path set, so its string form is that path text. For a base B,
            // the suffix gives B_2019, and appending action homepage/-1/X gives
            // B_2019/homepage/-1/X, with the slash inserted by appendEncodedPath.
            uriBuilder.encodedPath(epUrl + "_2019");


            // The caller's text is inserted first. Any {PatientIndex} inside it is therefore also
            // filled in by the replacements below, because replace changes every occurrence.
            String action = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionAndQuerystring);

            // The index is filled in only when the context is a PatientContext whose patient
            // implements IPEPatientIndex. For example, index 3 gives homepage/3/..., while a plain
            // user context keeps the placeholder until the -1 replacement.
            if (context != null && context instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) context;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    action = action.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
                }
            }

            // Any placeholder still present becomes -1, for example when the context is null or
            // not a patient context.
            uriBuilder.appendEncodedPath(action.replace("{PatientIndex}", "-1"));

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The token type defaults to the legacy ticket with the default prefix. When the
            // application component is registered, its session-ticket token type supplies the
            // prefix, and any prefix that differs from the default, compared exactly and
            // case-sensitively with the trailing space, switches to OAuth2 tokens.
            IApplicationComponentAPI applicationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentApi != null) {
                tokenPrefix = applicationComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }


            // Null-safety checks to avoid crashing threads.
            if (context != null && context.getUser() != null) {
                // The header value is the prefix joined directly to the token, so the prefix has
                // to supply any separating space, as the default one does.
                service.setAuthorization(tokenPrefix + context.getUser().getToken(tokenType));
            }
            // Headers are added only for the parts of the context that exist. The user supplies
            // locale and device ID, the affinity cookie is added only when non-blank, and the
            // organization supplies the website name.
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


            // Both the request and the reply use JSON. The reply parser gets the same context,
            // which may be null here.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, context));
            // Both values are added even when orgId is null; the request processor decides how
            // they are sent.
            service.addParameter("IsExternal", isExternal);
            service.addParameter("OrgID", orgId);

            return service;
        }

        /**
         * Builds the mixed feed call at the fixed action homepage/getmixeditemfeed. That path has
         * no patient index, so the URL depends only on the endpoint. The reply is parsed as
         * GetMixedItemFeedResponse, and the request object travels as the Request parameter.
         */
        @Override
        public IWebService createItemFeedService(UserContext context, GetItemFeedRequest request) {
            IWebService service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Null-safety checks to avoid crashing threads.
            String epUrl = null;
            if (context != null && StringUtils.isNullOrWhiteSpace(epUrl)) {
                if(context.getUser() != null){
                    epUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(epUrl)) {
                epUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(epUrl + "_2019");

            String actionString = "homepage/getmixeditemfeed";
            // No placeholder replacement is needed, because this action never contains
            // {PatientIndex}.
            uriBuilder.appendEncodedPath(actionString);

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentApi != null) {
                tokenPrefix = applicationComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }


            // Null-safety checks to avoid crashing threads.
            if (context != null && context.getUser() != null) {
                service.setAuthorization(tokenPrefix + context.getUser().getToken(tokenType));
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
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMixedItemFeedResponse.class, context));
            // The request object is added as a single parameter under the Request name, which the
            // JSON request processor serializes.
            service.addParameter("Request", request);

            return service;
        }

        /**
         * Unlike the other builders, this one takes a PatientContext and looks up the endpoint
         * from the patient first. It parses the reply as RespondToOfferResponse and adds no
         * parameters, so any arguments must travel in actionAndQuerystring.
         */
        @Override
        public IWebService createPatientService(PatientContext context, String actionAndQuerystring) {
            IWebService service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Null-safety checks to avoid crashing threads.
            String epUrl = null;
            // Lookup order is patient URL, then user URL, then provider URL. The user URL is used
            // only if the patient is missing or its URL is null or blank.
            if (context != null) {
                if(context.getPatient() != null){
                    epUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(epUrl) && context.getUser() != null){
                    epUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(epUrl)) {
                epUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(epUrl + "_2019");

            String action = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionAndQuerystring);

            // instanceof is false for a null patient, so that case needs no separate null check
            // and falls through to -1.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                action = action.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

            // As in the other builders, any "{PatientIndex}" that remains is replaced with -1,
            // which keeps the placeholder out of the path.
            uriBuilder.appendEncodedPath(action.replace("{PatientIndex}", "-1"));

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentApi != null) {
                tokenPrefix = applicationComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }


            // Null-safety checks to avoid crashing threads.
            if (context != null && context.getUser() != null) {
                service.setAuthorization(tokenPrefix + context.getUser().getToken(tokenType));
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
            // Only this builder parses into RespondToOfferResponse, whose getters turn the raw
            // status and request type ints into enums.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, RespondToOfferResponse.class, context));

            return service;
        }

        /**
         * Builds the audit call homepage/<patient index>/AuditFeedItemAction, sends the
         * AuditFeedItemRequest as the Request parameter and parses the reply as EmptyResponse.
         * Endpoint lookup and token choice match the external builder.
         */
        @Override
        public IWebService createAuditFeedItemService(UserContext context, AuditFeedItemRequest request) {
            IWebService service = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Null-safety checks to avoid crashing threads.
            String epUrl = null;
            if (context != null && StringUtils.isNullOrWhiteSpace(epUrl)) {
                if(context.getUser() != null){
                    epUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(epUrl)) {
                epUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(epUrl + "_2019");

            String action = "homepage/{PatientIndex}/AuditFeedItemAction";

            // As in the external builder, only a patient context with an indexed patient gets a
            // real index; every other case ends up as -1.
            if (context != null && context instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) context;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    action = action.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
                }
            }

            uriBuilder.appendEncodedPath(action.replace("{PatientIndex}", "-1"));

            service.setUrl(uriBuilder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponentApi != null) {
                tokenPrefix = applicationComponentApi.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }


            // Null-safety checks to avoid crashing threads.
            if (context != null && context.getUser() != null) {
                service.setAuthorization(tokenPrefix + context.getUser().getToken(tokenType));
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
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, context));
            // The audit fields, including the extras map and its adapter, are serialized from this
            // object by the JSON request processor.
            service.addParameter("Request", request);

            return service;
        }

    }
}
