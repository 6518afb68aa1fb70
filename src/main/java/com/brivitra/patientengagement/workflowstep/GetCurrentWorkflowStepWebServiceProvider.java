/*
 * Builds a configured web service call that asks the server for an encounter's current workflow
 * step, and returns it without sending it. A lazily created singleton hands out the one
 * implementation. Its factory method resolves the base URL from the encounter context and appends
 * the patient-index path. It then picks the token type and authorization prefix from the
 * application component, adds user and organization headers, attaches JSON processors, and finally
 * adds the encounter CSN and UCI as parameters. Each part of the context may be null: a missing
 * part is skipped, and a default URL or prefix is used instead.
 */
package com.brivitra.patientengagement.workflowstep;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse;

/**
 * Provides the implementation of the Workflow Step WebServiceAPI.
 */
public class GetCurrentWorkflowStepWebServiceProvider {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static GetCurrentWorkflowStepWebServiceAPI instance = null;

    public static GetCurrentWorkflowStepWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new GetCurrentWorkflowStepWebServiceImpl();
        }
        return instance;
    }

    public static class GetCurrentWorkflowStepWebServiceImpl implements GetCurrentWorkflowStepWebServiceAPI{

        /**
         * Private, so outside code gets an instance only through getInstance in the enclosing
         * class.
         */
        private GetCurrentWorkflowStepWebServiceImpl() {   }

        @Override
        public IWebService<GetCurrentWorkflowStepResponse> createGetCurrentWorkflowStepService(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI){
            IWebService service = new WebService<GetCurrentWorkflowStepResponse>(false);
            Uri.Builder builder = new Uri.Builder();
            String url = null;
            // The URL is resolved in the order encounter, patient, user. A later source is
            // consulted only while the result so far is null or whitespace, so a blank encounter
            // URL does not block the patient's.
            if (context != null) {
                if (context.getEncounter() != null) {
                    url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(url)) { // fall back to the default Interconnect url
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // A fixed suffix is appended to the resolved base before it becomes the path. With
            // patient index 7, the built string reads base + "_2023/7/getCurrentWorkflowStep",
            // because appendEncodedPath inserts the slash between the two parts.
            String unformattedUrl = url + "_2023";
            builder.encodedPath(unformattedUrl);
            String unformattedPath = "{PatientIndex}/getCurrentWorkflowStep";
            String formattedPath;
            // The placeholder is filled only when the patient implements IPEPatientIndex;
            // otherwise the appended segment keeps the literal placeholder text.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                formattedPath = unformattedPath.replace("{PatientIndex}",
                        "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
            } else {
                formattedPath = unformattedPath;
            }
            builder.appendEncodedPath(formattedPath);
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //set auth token
            TokenType tokenType;
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authHeaderPrefix = "MyChart ";
            // The assignment inside the condition replaces the default prefix with the
            // application's prefix. OAuth2 is chosen only when that prefix differs from the
            // default. A missing application component, or a matching prefix, keeps the default
            // prefix and the legacy ticket type.
            if (applicationAPI != null && !(authHeaderPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix()).equals("MyChart ")) {
                tokenType = TokenType.OAuth2;
            } else {
                tokenType = TokenType.MyChartLegacyTicket;
            }
            // the patient's token is tried first, then the user's token, both of the type chosen above
            String authToken = (context != null && context.getPatient() != null) ? context.getPatient().getToken(tokenType) : null;
            // Falls back to the user's token only when the patient's token is null or
            // whitespace.
            if (StringUtils.isNullOrWhiteSpace(authToken) && context != null && context.getUser() != null) {
                authToken = context.getUser().getToken(tokenType);
            }
            // The prefix kept by the check above and the resolved token are joined with no
            // separator added here; the default prefix supplies its own trailing space.
            service.setAuthorization(authHeaderPrefix + authToken);
            // The locale and device headers come only from the user. The cookie header is added
            // only when the session affinity cookie is not blank.
            if (context != null && context.getUser() != null) {
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }
            if (context != null && context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the context and parses the JSON body into
            // GetCurrentWorkflowStepResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCurrentWorkflowStepResponse.class, context));
            // The encounter identifiers are added as given, with no null or blank check in this
            // method.
            service.addParameter("NowEncounterCSN", nowEncounterCSN);
            service.addParameter("NowEncounterUCI", nowEncounterUCI);
            return service;
        }

    }
}
