/*
 * Builds the Extensibility GetExtensibleLink web service calls, one keyed by an encounter context
 * and one by a patient context, each parsing a WebUrl from JSON. Both methods resolve an
 * Interconnect base path from the most specific context object that supplies one, falling back to
 * the global UrlProvider. They then add the 2016 namespace suffix and the service path, and set
 * the user agent, authorization, per-user and organization headers and JSON processors. getApi
 * hands out a lazily created shared InlineEducationWebServiceAPIImpl, and the returned WebService
 * is only configured, not executed.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.WebUrl;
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

/**
 * Class for storing the Web Service API's for the methods on the MyChartMobile web service based on the authentication level.
 */
public class GeneratedInlineEducationWebServiceAPI {

    /**
     * Created on the first getApi call with a null tag; since the tag is ignored, every instance
     * behaves the same.
     */
    private static IInlineEducationWebServiceAPI _instance;

    public static IInlineEducationWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new InlineEducationWebServiceAPIImpl(null);
        }
        return _instance;
    }


    public static class InlineEducationWebServiceAPIImpl implements IInlineEducationWebServiceAPI {

        /**
         * The tag argument is neither stored nor read; construction delegates to the private
         * no-argument constructor.
         */
        public InlineEducationWebServiceAPIImpl(InlineEducationAccessTag tag) {
            this();
        }

        private InlineEducationWebServiceAPIImpl() {}

        /**
         * Extensibility
         *
         * @return IWebService represeting the Web Service call
         */
        @Override
        public IWebService<WebUrl> getInlineEducationLinkEncounterContext(EncounterContext groupingObject) {

            WebService<WebUrl> ws = new WebService<>(false);
            final Uri.Builder uriBuilder = new Uri.Builder();
            final StringBuilder interconnectPathBuilder = new StringBuilder();

            // Lookup order is encounter, then patient, then user; a later source is asked only
            // while the result so far is null or whitespace.
            String servicePathJson = null;
            if (groupingObject != null) {
                if (groupingObject.getEncounter() != null) {
                    servicePathJson = groupingObject.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(servicePathJson) && groupingObject.getPatient() != null) {
                    servicePathJson = groupingObject.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(servicePathJson) && groupingObject.getUser() != null) {
                    servicePathJson = groupingObject.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // When no context object supplies a path, including when groupingObject is null, the
            // application-wide Interconnect URL is used.
            if (StringUtils.isNullOrWhiteSpace(servicePathJson)) {
                interconnectPathBuilder.append(UrlProvider.getInstance().getUrlString(UrlType.Interconnect));
            } else {
                interconnectPathBuilder.append(servicePathJson);
            }
            // The suffix is glued onto the base text with no separator, so a base ending in
            // /Interconnect becomes /Interconnect_2016.
            interconnectPathBuilder.append("_2016");
            uriBuilder.encodedPath(interconnectPathBuilder.toString());
            // The {PatientIndex} placeholder is replaced only when the patient implements
            // IPEPatientIndex; a patient index of 3 gives 3/Extensibility/GetExtensibleLink.
            // Otherwise the literal placeholder text stays in the path.
            String uriTemplate = groupingObject != null && groupingObject.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", "" + ((IPEPatientIndex) groupingObject.getPatient()).getPatientIndex()) : "{PatientIndex}/Extensibility/GetExtensibleLink";
            // appendEncodedPath joins the template to the base path with a slash and encodes
            // neither part again.
            uriBuilder.appendEncodedPath(uriTemplate);
            ws.setUrl(uriBuilder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // These defaults, the MyChart prefix and MyChartLegacyTicket, stay in force when no
            // Application component API is registered.
            String authorizationHeaderPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authorizationHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the exact string "MyChart ", trailing space included,
                // switches the token type to OAuth2.
                if (!authorizationHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // The patient token is requested with the same tokenType as the prefix,
            // and the user token is used only when that is blank. From here on groupingObject and
            // its patient must be non-null, unlike the null-checked URL steps above.
            String headerValue = groupingObject.getPatient().getToken(tokenType);
            if (StringUtils.isNullOrWhiteSpace(headerValue) && groupingObject.getUser() != null) {
                headerValue = groupingObject.getUser().getToken(tokenType);
            }
            // String concatenation turns a null token into the text null after the prefix.
            ws.setAuthorization(authorizationHeaderPrefix + headerValue);

            // Locale, device ID and the session affinity cookie all come from the user; the cookie
            // header is added only when it is non-blank.
            if (groupingObject.getUser() != null) {
                ws.addHeader("X-Epic-Locale",
                                groupingObject.getUser().getCommandLocaleString());
                ws.addHeader("X-Epic-DeviceID",
                                groupingObject.getUser().getDeviceID());

                if (!StringUtils.isNullOrWhiteSpace(groupingObject.getUser().getSessionAffinityCookie())) {
                    ws.addHeader("Cookie", groupingObject.getUser().getSessionAffinityCookie());
                }
            }
            // The website name header is sent only when the context carries an organization.
            if (groupingObject.getOrganization() != null) {
                ws.addHeader("X-Epic-WebsiteName",
                                groupingObject.getOrganization().getWebsiteName());
            }

            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context object is passed to the response processor together with WebUrl as the
            // target type of the JSON parse.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, groupingObject));

            return ws;

        }

        /**
         * Extensibility
         *
         * @return IWebService represeting the Web Service call
         */
        @Override
        public IWebService<WebUrl> getInlineEducationLinkPatientContext(PatientContext groupingObject) {

            WebService<WebUrl> ws = new WebService<>(false);
            final Uri.Builder uriBuilder = new Uri.Builder();
            final StringBuilder interconnectPathBuilder = new StringBuilder();

            // Same lookup as the encounter variant without its first step: patient URL first, then
            // user URL, then the global fallback below.
            String servicePathJson = null;
            if (groupingObject != null) {
                if (groupingObject.getPatient() != null) {
                    servicePathJson = groupingObject.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(servicePathJson) && groupingObject.getUser() != null) {
                    servicePathJson = groupingObject.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(servicePathJson)) {
                interconnectPathBuilder.append(UrlProvider.getInstance().getUrlString(UrlType.Interconnect));
            } else {
                interconnectPathBuilder.append(servicePathJson);
            }
            interconnectPathBuilder.append("_2016");
            uriBuilder.encodedPath(interconnectPathBuilder.toString());
            // Same placeholder rule as the encounter variant: the index is filled in only for an
            // IPEPatientIndex patient.
            String uriTemplate = groupingObject != null && groupingObject.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", "" + ((IPEPatientIndex) groupingObject.getPatient()).getPatientIndex()) : "{PatientIndex}/Extensibility/GetExtensibleLink";
            uriBuilder.appendEncodedPath(uriTemplate);
            ws.setUrl(uriBuilder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            String authorizationHeaderPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null) {
                authorizationHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authorizationHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Unlike the encounter variant, only the user token is used, never the patient token.
            // No Authorization header is set when the context or its user is null, so this method
            // tolerates a null groupingObject throughout.
            if (groupingObject != null && groupingObject.getUser() != null) {
                ws.setAuthorization(authorizationHeaderPrefix + groupingObject.getUser().getToken(tokenType));
            }

            if (groupingObject != null) {

                if (groupingObject.getUser() != null) {
                    ws.addHeader("X-Epic-Locale",
                                    groupingObject.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID",
                                    groupingObject.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(groupingObject.getUser().getSessionAffinityCookie())) {
                        ws.addHeader("Cookie", groupingObject.getUser().getSessionAffinityCookie());
                    }
                }
                if (groupingObject.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName",
                                    groupingObject.getOrganization().getWebsiteName());
                }
            }

            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the patient context, which may be null here.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, groupingObject));

            return ws;

        }

    }
}
