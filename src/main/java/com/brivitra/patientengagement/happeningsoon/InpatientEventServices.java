/*
 * Builds ready-to-send web service requests for inpatient schedule and event-detail lookups.
 * getInstance lazily creates one DefaultInpatientEventService and hands back that same object on
 * later calls. Each of the six service methods assembles a new IWebService in the same order. It
 * resolves a base URL from the encounter, patient, user or global default, then appends a fixed
 * endpoint path and sets the user agent. Next it chooses an authorization prefix and token, adds
 * session headers, attaches JSON request and response processors for the method's response model,
 * and finally adds parameters. The methods return the configured service without calling any send
 * method on it.
 */
package com.brivitra.patientengagement.happeningsoon;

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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;

import java.util.Date;

/**
 * This is the container class for the Inpatient Event Service layer. It is responsible for instantiating the default
 * service layer and returning non-null instances.
 */
public class InpatientEventServices {

    /**
     * Gets the instance of the InpatientEventService.
     *
     * @return The instance of the InpatientEventService.
     */
    public static InpatientEventService getInstance() {
        // Creates the implementation on the first call; later calls return the stored object, so
        // every caller shares one DefaultInpatientEventService, which keeps no fields of its own
        // and so carries no state between requests.
        if (instance == null) {
            instance = new DefaultInpatientEventService();
        }
        return instance;
    }

    /**
     * Holds the shared service and stays null until getInstance first runs.
     */
    private static InpatientEventService instance;

    //Creates the service methods, only setting the URL, parameters, response object, and header information
    public static class DefaultInpatientEventService implements InpatientEventService {

        /**
         * Builds the schedule request for a date range. The two dates are passed on as the Start
         * and End parameters exactly as given, and no check is made here that start comes before
         * end.
         */
        @Override
        public IWebService getInpatientSchedule(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, Date ReturnedStart, Date ReturnedEnd) {
            // A new WebService is created on every call, so URL, header and parameter settings on
            // one returned service never carry over into another.
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            // The base URL lookup tries the encounter, then the patient, then the user, and each
            // later source is consulted only while the value found so far is null or whitespace. A
            // blank URL on the encounter therefore falls through to the patient instead of being
            // used.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // When no context source gave a usable URL, the global Interconnect URL from
            // UrlProvider is used. The suffix is joined straight onto the end of the base string
            // with no separator, so a base of B becomes the path B_2018.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // For a patient that is an IPEPatientIndex, the placeholder is replaced by the patient
            // index converted to text, and appendEncodedPath inserts a slash before the segment.
            // For example, base B with index 7 yields
            // B_2018/7/EncounterSchedule/GetInpatientSchedule. For any other patient the template
            // is appended as written.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientSchedule" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientSchedule");

            // No scheme or authority is set on the builder, so toString returns the encoded path
            // unchanged, and that path carries the full base URL built above.
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            // Patient tokens are always requested with the legacy ticket type held in
            // prefTokenType. Only the user token type in tokType can change below.
            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            // This default prefix is used when no application component API is registered. It
            // includes the trailing space that separates it from the token.
            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Any prefix other than the default literal switches the user token type to
                // OAuth2, which keeps the header prefix and the kind of user token in step. With
                // no app API, the header stays the default literal plus a legacy token. With an
                // app API returning a different prefix, that prefix is used and any user token is
                // fetched as OAuth2.
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            // The patient token is tried first. The user token is fetched only when there is no
            // patient, or when the patient token is null or whitespace.
            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            // The header value is the prefix and the token joined directly, relying on the
            // prefix's own trailing space to separate them.
            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
            if (context.getUser() != null) {
                // Locale and device ID headers are added whenever a user exists, whatever their
                // values. The session affinity cookie is added only when it is non-blank.
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }

            // The website name header depends only on an organization being present and is
            // independent of the user block above.
            if (context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response class passed here decides which model the JSON reply is parsed into,
            // and the context is handed to the processor as well.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientScheduleResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            // The encounter CSN and UCI strings are forwarded exactly as the caller gave them.
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The dates are added as Date objects rather than preformatted strings.
            service.addParameter("Start", ReturnedStart);
            service.addParameter("End", ReturnedEnd);

            // The caller gets back the configured service and is responsible for sending it.
            return service;
        }

        /**
         * This constructor is private, but the enclosing InpatientEventServices class can still
         * call it, so getInstance is the shown way to obtain an instance.
         */
        private DefaultInpatientEventService() {}

        /**
         * Builds the task detail request. The URL, authorization and header steps match
         * getInpatientSchedule; only the endpoint name, the response model and the EventID
         * parameter differ, and EventID replaces the date range.
         */
        @Override
        public IWebService getTaskEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            // This is the same encounter, patient, user fallback for the base URL as in the
            // schedule request, with the global URL as the last resort.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The same placeholder substitution applies here. With base B and patient index 7, the
            // path becomes B_2018/7/EncounterSchedule/GetInpatientTaskEventDetails.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientTaskEventDetails" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientTaskEventDetails");

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Every request uses the same prefix comparison. If the default literal changes,
                // it has to change in all six methods, and in the initial value above, or the
                // token type and prefix will disagree.
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            // The patient token is fetched with the legacy type, and the user token with tokType
            // only as a fallback.
            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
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

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is parsed into GetInpatientTaskEventDetailsResponse instead of the
            // schedule model.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientTaskEventDetailsResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The task's event identifier is sent under the name EventID, next to the encounter
            // CSN and UCI parameters.
            service.addParameter("EventID", ReturnedID);

            return service;
        }

        /**
         * Builds the appointment detail request. The steps are the same as for the task request;
         * only the GetInpatientAppointmentEventDetails endpoint and the matching response model
         * differ.
         */
        @Override
        public IWebService getAppointmentEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            // The base URL resolution is unchanged: the encounter first, then the patient, then
            // the user, then the global default.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint segment differs from the task request only in its final name. A patient
            // that is not an IPEPatientIndex gets the template appended unsubstituted.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientAppointmentEventDetails" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientAppointmentEventDetails");

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            // The authorization header is the resolved prefix followed directly by whichever token
            // the patient-then-user lookup produced.
            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
            if (context.getUser() != null) {
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                // The cookie header is skipped when the affinity cookie is null or whitespace, so
                // no empty cookie value is sent.
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }

            if (context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor targets GetInpatientAppointmentEventDetailsResponse. Pairing
            // the wrong model with this endpoint would parse the reply into the wrong shape.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientAppointmentEventDetailsResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The appointment identifier is sent as EventID, the same parameter name the other
            // detail requests use.
            service.addParameter("EventID", ReturnedID);

            return service;
        }

        /**
         * Builds the surgery detail request. It has the same construction sequence, with the
         * GetInpatientSurgeryEventDetails endpoint and response model.
         */
        @Override
        public IWebService getSurgeryEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // With base B and patient index 7, the path resolves to
            // B_2018/7/EncounterSchedule/GetInpatientSurgeryEventDetails.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientSurgeryEventDetails" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientSurgeryEventDetails");

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            // The prefix chosen earlier is applied whether or not a token was found for the
            // patient or the user.
            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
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

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply maps to GetInpatientSurgeryEventDetailsResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientSurgeryEventDetailsResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The surgery's event identifier is sent as EventID.
            service.addParameter("EventID", ReturnedID);

            return service;
        }

        /**
         * Builds the user event detail request. It has the same construction sequence, with the
         * GetInpatientUserEventDetails endpoint and response model.
         */
        @Override
        public IWebService getUserEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint segment for user events is appended after the suffixed base in the same
            // way as for the other detail requests.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientUserEventDetails" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientUserEventDetails");

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
            if (context.getUser() != null) {
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                // As in the other methods, the affinity cookie getter is called twice, once for
                // the blank check and once for the header value.
                if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                    service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                }
            }

            if (context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply maps to GetInpatientUserEventDetailsResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientUserEventDetailsResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The user event identifier is sent as EventID.
            service.addParameter("EventID", ReturnedID);

            return service;
        }

        /**
         * Builds the medication administration detail request. It has the same construction
         * sequence, with the GetInpatientMedAdminEventDetails endpoint and response model.
         */
        @Override
        public IWebService getMedAdminEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID) {
            IWebService service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            //Set the URL
            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // With base B and patient index 7, the path resolves to
            // B_2018/7/EncounterSchedule/GetInpatientMedAdminEventDetails.
            builder.appendEncodedPath(context != null && context.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/EncounterSchedule/GetInpatientMedAdminEventDetails" .replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientMedAdminEventDetails");

            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            //Set the token type, auth header, and tokens
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            TokenType prefTokenType = TokenType.MyChartLegacyTicket;
            TokenType tokType = prefTokenType;

            String tokenAuthHeader = "MyChart ";

            if (appAPI != null) {
                //Set up the current authorization header
                tokenAuthHeader = appAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenAuthHeader.equals("MyChart ")) {
                    tokType = TokenType.OAuth2;
                }
            }

            // The patient token is preferred; the user token under tokType is used only when the
            // patient token is missing or blank.
            String token = context.getPatient() != null ? context.getPatient().getToken(prefTokenType) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && context.getUser() != null) {
                token = context.getUser().getToken(tokType);
            }

            service.setAuthorization(tokenAuthHeader + token);

            //Set the other headers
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

            //Set the request and response processor objects
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply maps to GetInpatientMedAdminEventDetailsResponse.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetInpatientMedAdminEventDetailsResponse.class, context));

            //Set the parameters
            service.addParameter("NowEncounterCSN", NowEncounterCSN);
            service.addParameter("NowEncounterUCI", NowEncounterUCI);
            // The medication administration event identifier is sent as EventID.
            service.addParameter("EventID", ReturnedID);

            // The service is returned fully configured; sending it and reading the parsed response
            // is left to the caller.
            return service;
        }
    }
}
