package com.brivitra.patientengagement.todo.component;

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
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

public class ToDoWebServiceLocator {

    /**
     * Null until getInstance first runs; afterwards it holds the DefaultToDoWebServices created
     * there and is returned unchanged.
     */
    private static ToDoWebService instance;

    /**
     * Lazy creation: the first call builds the default implementation, and later calls return the
     * object stored in the field.
     */
    public static ToDoWebService getInstance() {

        if (instance == null) {
            instance = new DefaultToDoWebServices();
        }
        return instance;
    }

    /**
     * Default implementation. It has no fields, so each method's result depends only on its
     * arguments and the global providers it reads at call time: UrlProvider, UserAgentProvider,
     * ComponentAPIProvider and WebProcessorProvider.
     */
    public static class DefaultToDoWebServices implements ToDoWebService {

        /**
         * Private, so outside code cannot create one; getInstance in the enclosing locator is
         * where the single instance comes from.
         */
        private DefaultToDoWebServices() { }

        /**
         * Builds the gettodochanges request under the _2017 suffix, sending limit as ChangeCount
         * and daysInFuture as TimeRange, and parses the JSON reply into
         * GetToDoChangesServiceResponse. This method shows the shared build sequence in full; the
         * methods below differ only in suffix, endpoint segment, request format, response class
         * and parameters.
         */
        @Override
        public IWebService getToDoListPage(final PatientContext patientContext, int limit, int daysInFuture) {
            WebService<GetToDoChangesServiceResponse> getPaginatedTodoList = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // The blank check also treats a whitespace-only patient URL as missing. Example:
                // if the patient URL is "  " and the user URL is U, the user's URL U is used. A
                // non-blank patient URL always wins over the user's.
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // encodedPath stores the text without percent-encoding, so the base URL passes through
            // as written. The literal suffix is joined straight onto its end with no separator, so
            // base B becomes B_2017. UrlProvider is consulted only when no context URL was found.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // appendEncodedPath inserts a slash when the path does not already end in one, then
            // adds the segment as written. The placeholder is replaced only when the patient
            // implements IPEPatientIndex; with a null context, a null patient or any other patient
            // type, the literal {PatientIndex} stays in the path. Example: index 42 gives
            // B_2017/42/gettodochanges.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/gettodochanges" : "{PatientIndex}/gettodochanges".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            // With no scheme or authority set on the builder, toString returns just the assembled
            // path, and that path already holds the whole address.
            getPaginatedTodoList.setUrl(serviceUriBuilder.build().toString());
            getPaginatedTodoList.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The application component is looked up on every call, so the token choice follows
            // whatever is registered at the moment the request is built.
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults used when no application component is found: the legacy ticket token paired
            // with its matching prefix literal. The prefix ends in a space, which separates it
            // from the token.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Authorization is set only when there is a user. The value is prefix followed by
            // token; with prefix P and token T it is PT. If getToken returns null, Java string
            // concatenation produces the prefix followed by the text null.
            if (patientContext != null && patientContext.getUser() != null) {
                getPaginatedTodoList.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    // The locale and device ID headers are added with whatever the user returns.
                    // Unlike the cookie below, they are not checked for blank values.
                    getPaginatedTodoList.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getPaginatedTodoList.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    // The session-affinity cookie is attached only when it is non-blank, so a
                    // missing value never becomes an empty Cookie header.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getPaginatedTodoList.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The website name depends only on the organization, so it is added even when the
                // user is null and no authorization was set.
                if (patientContext.getOrganization() != null) {
                    getPaginatedTodoList.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // The JSON request format is paired here with the parameters added below. The response
            // processor is given the same patientContext, which may be null, that drove the URL
            // and headers.
            getPaginatedTodoList.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getPaginatedTodoList.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoChangesServiceResponse.class, patientContext));
            // The parameter keys are the names the request carries. ChangeCount takes limit and
            // TimeRange takes daysInFuture, both passed as given with no range check, so zero or
            // negative values are sent unchanged.
            getPaginatedTodoList.addParameter("ChangeCount", limit);
            getPaginatedTodoList.addParameter("TimeRange", daysInFuture);

            return getPaginatedTodoList;
        }

        /**
         * Builds the puttaskinstances request under the _2018 suffix, sends taskInstances under
         * the TaskInstances key, and parses the JSON reply into PutTaskInstancesServiceResponse.
         */
        @Override
        public IWebService dismissToDoTasks(final PatientContext patientContext, List taskInstances) {
            WebService<PutTaskInstancesServiceResponse> dismissToDoTask = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            // Uses the same patient, then user, then default fallback as every other method here;
            // changing it in one method alone would make that endpoint resolve against a different
            // base from the rest.
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // This endpoint uses the _2018 suffix where gettodochanges uses _2017. The suffix is a
            // literal per endpoint and is not computed from any input.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: base B and patient index 7 give B_2018/7/puttaskinstances. A patient
            // without IPEPatientIndex gives B_2018/{PatientIndex}/puttaskinstances.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/puttaskinstances" : "{PatientIndex}/puttaskinstances".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            dismissToDoTask.setUrl(serviceUriBuilder.build().toString());
            dismissToDoTask.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                // If the component's prefix equals the default literal, tokenType stays the legacy
                // ticket even though a component was found. Only a different prefix switches it to
                // OAuth2.
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // getToken receives the type chosen just above. With no application component
                // registered it is the legacy ticket type.
                dismissToDoTask.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    dismissToDoTask.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    dismissToDoTask.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        dismissToDoTask.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    dismissToDoTask.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            dismissToDoTask.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            dismissToDoTask.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PutTaskInstancesServiceResponse.class, patientContext));
            // taskInstances is a raw List, so its element type is whatever the caller supplied. A
            // null or empty list is passed on as given, with no check here.
            dismissToDoTask.addParameter("TaskInstances", taskInstances);

            return dismissToDoTask;
        }

        @Override
        public IWebService markToDoChangesRead(final PatientContext patientContext, List eventIds) {
            WebService<GetToDoServiceResponse> markToDoReadEvents = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The patient URL wins whenever it is non-blank, even if the user has a different URL;
            // the user's URL is read only after the patient's is found missing.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // Example: base B with patient index 3 gives B_2017/3/gettodos.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/gettodos" : "{PatientIndex}/gettodos".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            markToDoReadEvents.setUrl(serviceUriBuilder.build().toString());
            markToDoReadEvents.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // With a null context or a null user, no Authorization is set, but the request is
            // still built and returned.
            if (patientContext != null && patientContext.getUser() != null) {
                markToDoReadEvents.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    markToDoReadEvents.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    markToDoReadEvents.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        markToDoReadEvents.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The organization header is independent of the user block above, so either header
                // group can be present without the other.
                if (patientContext.getOrganization() != null) {
                    markToDoReadEvents.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            markToDoReadEvents.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            markToDoReadEvents.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoServiceResponse.class, patientContext));
            markToDoReadEvents.addParameter("ToDoEventTypes", eventIds);

            return markToDoReadEvents;
        }

        /**
         * Builds the submitPatientCreatedTask request under the _2019 suffix, sends the whole
         * PatientCreatedTask under the Task key, and parses the reply into
         * SingleWebServiceResponse.
         */
        @Override
        public IWebService updatePatientCreatedTask(final PatientContext patientContext, PatientCreatedTask patientCreatedTask) {
            WebService<SingleWebServiceResponse> updatePatientCreatedTask = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2019 is shared with discontinuePatientCreatedTask, GetProgressData and
            // getPatientCreatedTasks; the endpoint segment is what tells these requests apart.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2019");
            // appendEncodedPath keeps the segment's mixed case as written, so the path ends in
            // submitPatientCreatedTask exactly. Example: index 5 gives
            // B_2019/5/submitPatientCreatedTask.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/submitPatientCreatedTask" : "{PatientIndex}/submitPatientCreatedTask".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            updatePatientCreatedTask.setUrl(serviceUriBuilder.build().toString());
            updatePatientCreatedTask.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The concatenated prefix and token form the whole header value; no further
                // separator is added, so the space must come from the prefix.
                updatePatientCreatedTask.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    updatePatientCreatedTask.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    updatePatientCreatedTask.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        updatePatientCreatedTask.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    updatePatientCreatedTask.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // The JSON request format decides how the Task object added below is serialized.
            updatePatientCreatedTask.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            updatePatientCreatedTask.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // The task object is passed whole under Task; a null task is not rejected here.
            updatePatientCreatedTask.addParameter("Task", patientCreatedTask);

            return updatePatientCreatedTask;
        }

        /**
         * Takes only the context. Builds the getnotificationsettings request under _2018 and
         * parses the JSON reply into GetNotificationSettingsServiceResponse.
         */
        @Override
        public IWebService getToDoChanges(final PatientContext patientContext) {
            WebService<GetNotificationSettingsServiceResponse> getToDoChanges = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // When context, patient and user all give no URL, the UrlProvider default is used, and
            // the suffix is still appended to it.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 12 gives B_2018/12/getnotificationsettings; with a null context the
            // path keeps the {PatientIndex} placeholder.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/getnotificationsettings" : "{PatientIndex}/getnotificationsettings".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getToDoChanges.setUrl(serviceUriBuilder.build().toString());
            getToDoChanges.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The Authorization header is set only in this user-present branch, so requests
                // built without a user carry no credentials from this method.
                getToDoChanges.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getToDoChanges.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getToDoChanges.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getToDoChanges.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getToDoChanges.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format even though no parameters are added.
            // getNotificationSettings, getToDoList and getCompletedToDoTasks choose
            // RequestFormat.Get for their parameterless requests.
            getToDoChanges.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getToDoChanges.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetNotificationSettingsServiceResponse.class, patientContext));

            return getToDoChanges;
        }

        /**
         * Builds the puttaskstatus request under _2017 with four parameters: taskIdKey as TaskID,
         * taskInstanceId as TaskInstant, taskState as Status and taskVersion as
         * EducationPointStatus. The reply is parsed into SingleWebServiceResponse.
         */
        @Override
        public IWebService getToDoTaskHistory(final PatientContext patientContext, String taskIdKey, String taskInstanceId, int taskState, int taskVersion) {
            WebService<SingleWebServiceResponse> getToDoTaskHistory = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // Example: index 9 gives B_2017/9/puttaskstatus.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/puttaskstatus" : "{PatientIndex}/puttaskstatus".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getToDoTaskHistory.setUrl(serviceUriBuilder.build().toString());
            getToDoTaskHistory.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The token type passed to getToken comes from the prefix check above, so an
                // OAuth2 prefix is never paired with a legacy ticket token.
                getToDoTaskHistory.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getToDoTaskHistory.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getToDoTaskHistory.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getToDoTaskHistory.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getToDoTaskHistory.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // The JSON request format carries the four parameters added below; the reply is read
            // as the generic SingleWebServiceResponse.
            getToDoTaskHistory.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getToDoTaskHistory.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // Strings are added as given, so a null taskIdKey or taskInstanceId is passed through
            // without a check.
            getToDoTaskHistory.addParameter("TaskID", taskIdKey);
            getToDoTaskHistory.addParameter("TaskInstant", taskInstanceId);
            // Status and EducationPointStatus take the two int arguments directly, with no mapping
            // or range check; for example, a taskState of 2 is sent as 2.
            getToDoTaskHistory.addParameter("Status", taskState);
            getToDoTaskHistory.addParameter("EducationPointStatus", taskVersion);

            return getToDoTaskHistory;
        }

        /**
         * Builds the getPersistentTasks request under the _2020 suffix, the only method here with
         * that suffix, and parses the reply into GetPersistentTasksServiceResponse.
         */
        @Override
        public IWebService getNotificationSettings(final PatientContext patientContext) {
            WebService<GetPersistentTasksServiceResponse> getNotificationSettings = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Apart from this suffix, URL resolution matches the other methods, with the same
            // patient, user and default order.
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2020");
            // Example: index 4 gives B_2020/4/getPersistentTasks, with the segment's capitals
            // kept.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/getPersistentTasks" : "{PatientIndex}/getPersistentTasks".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getNotificationSettings.setUrl(serviceUriBuilder.build().toString());
            getNotificationSettings.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // No token is fetched when the user is null, so getToken is called only for a
                // present user.
                getNotificationSettings.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getNotificationSettings.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getNotificationSettings.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getNotificationSettings.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getNotificationSettings.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Selects RequestFormat.Get and adds no parameters, so the request carries only its
            // path and the headers set above.
            getNotificationSettings.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            getNotificationSettings.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersistentTasksServiceResponse.class, patientContext));

            return getNotificationSettings;
        }

        /**
         * Builds the putviewedtodochange request under _2017. The event ID key is sent as
         * ChangeID, its instant as ChangeDAT and the wasViewed flag under IsEncrypted; the reply
         * is parsed into SingleWebServiceResponse.
         */
        @Override
        public IWebService updateToDoTask(final PatientContext patientContext, String mostRecentEventTypeIdKey, String mostRecentEventTypeInstant, boolean wasViewed) {
            WebService<SingleWebServiceResponse> markToDoAsViewed = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // Example: index 21 gives B_2017/21/putviewedtodochange.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/putviewedtodochange" : "{PatientIndex}/putviewedtodochange".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            markToDoAsViewed.setUrl(serviceUriBuilder.build().toString());
            markToDoAsViewed.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // As elsewhere, the Authorization value is built fresh on each call from the
                // user's current token, so a token refreshed between calls is reflected in the
                // next request.
                markToDoAsViewed.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    markToDoAsViewed.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    markToDoAsViewed.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        markToDoAsViewed.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    markToDoAsViewed.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the three parameters added below.
            markToDoAsViewed.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            markToDoAsViewed.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // ChangeID and ChangeDAT take the two strings as given; neither is parsed or formatted
            // here.
            markToDoAsViewed.addParameter("ChangeID", mostRecentEventTypeIdKey);
            markToDoAsViewed.addParameter("ChangeDAT", mostRecentEventTypeInstant);
            // The boolean is sent under the IsEncrypted key, which is the key the request carries
            // regardless of the argument's name.
            markToDoAsViewed.addParameter("IsEncrypted", wasViewed);

            return markToDoAsViewed;
        }

        /**
         * Builds the logtaskinstances request under _2018 and sends actionTargets under
         * TaskInstances. dismissToDoTasks uses the same key for its puttaskinstances endpoint. The
         * reply is parsed into SingleWebServiceResponse.
         */
        @Override
        public IWebService submitToDoChanges(final PatientContext patientContext, List actionTargets) {
            WebService<SingleWebServiceResponse> submitToDoChanges = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 8 gives B_2018/8/logtaskinstances. Only this segment separates the
            // request from the puttaskinstances one apart from its reply class.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/logtaskinstances" : "{PatientIndex}/logtaskinstances".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            submitToDoChanges.setUrl(serviceUriBuilder.build().toString());
            submitToDoChanges.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The legacy ticket or OAuth2 token fetched here depends only on the application
                // component's prefix, not on which endpoint is being called.
                submitToDoChanges.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    submitToDoChanges.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    submitToDoChanges.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        submitToDoChanges.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    submitToDoChanges.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format, which the raw list parameter below depends on for
            // serialization.
            submitToDoChanges.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            submitToDoChanges.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // actionTargets is a raw List passed as given; null or empty lists are not rejected
            // here.
            submitToDoChanges.addParameter("TaskInstances", actionTargets);

            return submitToDoChanges;
        }

        /**
         * Builds the putnotificationsettings request under _2018 with four parameters: two
         * booleans, a time string and a NotificationSetting. The reply is parsed into
         * SingleWebServiceResponse.
         */
        @Override
        public IWebService updateNotificationSettings(final PatientContext patientContext, boolean persistentChanged, boolean dailyChanged, String dailyDate, NotificationSetting item) {
            WebService<SingleWebServiceResponse> updateNotificationSettings = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 6 gives B_2018/6/putnotificationsettings.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/putnotificationsettings" : "{PatientIndex}/putnotificationsettings".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            updateNotificationSettings.setUrl(serviceUriBuilder.build().toString());
            updateNotificationSettings.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // Prefix and token are joined with no extra separator; the default prefix supplies
                // the space before the token.
                updateNotificationSettings.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    updateNotificationSettings.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    updateNotificationSettings.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        updateNotificationSettings.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    updateNotificationSettings.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the mixed parameter types added below.
            updateNotificationSettings.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            updateNotificationSettings.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // persistentChanged is sent as ReceiveTaskReminders and dailyChanged as
            // UseDailyDigest. Both booleans are always sent, so each request carries the full
            // pair.
            updateNotificationSettings.addParameter("ReceiveTaskReminders", persistentChanged);
            updateNotificationSettings.addParameter("UseDailyDigest", dailyChanged);
            // dailyDate is a caller-formatted string sent under DailyDigestTimeUTC as given; no
            // time zone conversion or format check happens here.
            updateNotificationSettings.addParameter("DailyDigestTimeUTC", dailyDate);
            // The NotificationSetting is sent whole under Setting; a null item is passed through.
            updateNotificationSettings.addParameter("Setting", item);

            return updateNotificationSettings;
        }

        /**
         * Builds the getpersonalizedgroups request under _2017 with the Get request format and no
         * parameters, and parses the reply into GetPersonalizedGroupsServiceResponse.
         */
        @Override
        public IWebService getToDoList(final PatientContext patientContext) {
            WebService<GetPersonalizedGroupsServiceResponse> getPersonalTimeGroups = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // Example: index 11 gives B_2017/11/getpersonalizedgroups.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/getpersonalizedgroups" : "{PatientIndex}/getpersonalizedgroups".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getPersonalTimeGroups.setUrl(serviceUriBuilder.build().toString());
            getPersonalTimeGroups.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The token is requested only after the type has been settled above, so the order
                // of these two steps matters.
                getPersonalTimeGroups.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getPersonalTimeGroups.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getPersonalTimeGroups.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getPersonalTimeGroups.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getPersonalTimeGroups.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // RequestFormat.Get with no parameters, so the request is defined entirely by its URL
            // and headers.
            getPersonalTimeGroups.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            getPersonalTimeGroups.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalizedGroupsServiceResponse.class, patientContext));

            return getPersonalTimeGroups;
        }

        /**
         * Builds the putpersonalizedtime request under _2017, sending groupId as GroupID and
         * totalLength as PersonalizedTimeInSeconds. The reply is parsed into
         * SingleWebServiceResponse.
         */
        @Override
        public IWebService getToDoTaskDetails(final PatientContext patientContext, String groupId, String totalLength) {
            WebService<SingleWebServiceResponse> updatePersonalizedTimeGroup = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2017");
            // Example: index 2 gives B_2017/2/putpersonalizedtime.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/putpersonalizedtime" : "{PatientIndex}/putpersonalizedtime".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            updatePersonalizedTimeGroup.setUrl(serviceUriBuilder.build().toString());
            updatePersonalizedTimeGroup.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The Authorization header is added only for a present user; the locale and device
                // headers below share that same condition.
                updatePersonalizedTimeGroup.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    updatePersonalizedTimeGroup.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    updatePersonalizedTimeGroup.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        updatePersonalizedTimeGroup.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    updatePersonalizedTimeGroup.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the two string parameters below.
            updatePersonalizedTimeGroup.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            updatePersonalizedTimeGroup.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // Both values are strings sent as given. For example, a totalLength of "90" goes out
            // as "90" under PersonalizedTimeInSeconds, with no parsing or unit conversion here.
            updatePersonalizedTimeGroup.addParameter("GroupID", groupId);
            updatePersonalizedTimeGroup.addParameter("PersonalizedTimeInSeconds", totalLength);

            return updatePersonalizedTimeGroup;
        }

        /**
         * Builds the puttimezonealertsetting request under _2018, with turnOn as its only
         * parameter, sent as AlertWhenTimeZoneDiffers. The reply is parsed into
         * SingleWebServiceResponse.
         */
        @Override
        public IWebService setToDoNotifications(final PatientContext patientContext, boolean turnOn) {
            WebService<SingleWebServiceResponse> setTimeZoneAlert = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 14 gives B_2018/14/puttimezonealertsetting.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/puttimezonealertsetting" : "{PatientIndex}/puttimezonealertsetting".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            setTimeZoneAlert.setUrl(serviceUriBuilder.build().toString());
            setTimeZoneAlert.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // Fetching the token and building the header happen per request; nothing from an
                // earlier call is reused.
                setTimeZoneAlert.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    setTimeZoneAlert.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    setTimeZoneAlert.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        setTimeZoneAlert.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    setTimeZoneAlert.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format, even for this single boolean.
            setTimeZoneAlert.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            setTimeZoneAlert.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // true and false are both sent explicitly; the key is always present, whichever value
            // is given.
            setTimeZoneAlert.addParameter("AlertWhenTimeZoneDiffers", turnOn);

            return setTimeZoneAlert;
        }

        /**
         * Builds the putnotificationtimezonesetting request under _2018, sending displayText as
         * TimeZoneTitle, and parses the reply into SingleWebServiceResponse.
         */
        @Override
        public IWebService getToDoTask(final PatientContext patientContext, String displayText) {
            WebService<SingleWebServiceResponse> setNotificationTimeZoneSetting = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 10 gives B_2018/10/putnotificationtimezonesetting.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/putnotificationtimezonesetting" : "{PatientIndex}/putnotificationtimezonesetting".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            setNotificationTimeZoneSetting.setUrl(serviceUriBuilder.build().toString());
            setNotificationTimeZoneSetting.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The same prefix and token pairing as elsewhere: an OAuth2 prefix always comes
                // with an OAuth2 token, and the default literal with the legacy ticket.
                setNotificationTimeZoneSetting.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    setNotificationTimeZoneSetting.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    setNotificationTimeZoneSetting.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        setNotificationTimeZoneSetting.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    setNotificationTimeZoneSetting.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the single text parameter.
            setNotificationTimeZoneSetting.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            setNotificationTimeZoneSetting.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // displayText is sent under TimeZoneTitle as given; it is neither validated nor mapped
            // to a zone identifier here.
            setNotificationTimeZoneSetting.addParameter("TimeZoneTitle", displayText);

            return setNotificationTimeZoneSetting;
        }

        /**
         * Builds the discontinuePatientCreatedTask request under _2019, sending the task under
         * Task. That is the same suffix and key as the submitPatientCreatedTask request; only the
         * endpoint segment differs. The reply is parsed into SingleWebServiceResponse.
         */
        @Override
        public IWebService addPatientCreatedTask(final PatientContext patientContext, PatientCreatedTask patientCreatedTask) {
            WebService<SingleWebServiceResponse> discontinuePatientCreatedTask = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2019");
            // Example: index 5 gives B_2019/5/discontinuePatientCreatedTask.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/discontinuePatientCreatedTask" : "{PatientIndex}/discontinuePatientCreatedTask".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            discontinuePatientCreatedTask.setUrl(serviceUriBuilder.build().toString());
            discontinuePatientCreatedTask.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // Credentials are attached only when the context has a user; a discontinue request
                // built without one carries no Authorization.
                discontinuePatientCreatedTask.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    discontinuePatientCreatedTask.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    discontinuePatientCreatedTask.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        discontinuePatientCreatedTask.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    discontinuePatientCreatedTask.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the task object added below.
            discontinuePatientCreatedTask.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            discontinuePatientCreatedTask.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));
            // The whole task is sent under Task; a null task is not rejected here.
            discontinuePatientCreatedTask.addParameter("Task", patientCreatedTask);

            return discontinuePatientCreatedTask;
        }

        /**
         * Builds the GetProgressData request under _2019, sending currentVolume as Days and
         * totalVolume as ClientDate, and parses the reply into GetProgressServiceResponse.
         */
        @Override
        public IWebService getToDoListByType(final PatientContext patientContext, int currentVolume, String totalVolume) {
            WebService<GetProgressServiceResponse> getProgressData = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2019");
            // The segment keeps its leading capitals. Example: index 13 gives
            // B_2019/13/GetProgressData.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/GetProgressData" : "{PatientIndex}/GetProgressData".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getProgressData.setUrl(serviceUriBuilder.build().toString());
            getProgressData.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The token type reflects the component's prefix at build time; a component
                // registered later affects only requests built afterwards.
                getProgressData.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getProgressData.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getProgressData.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getProgressData.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getProgressData.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // Uses the JSON request format for the two parameters below.
            getProgressData.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getProgressData.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetProgressServiceResponse.class, patientContext));
            // Days takes the int as given and ClientDate the caller-formatted string; for example,
            // 7 is sent as Days 7. No date formatting happens here.
            getProgressData.addParameter("Days", currentVolume);
            getProgressData.addParameter("ClientDate", totalVolume);

            return getProgressData;
        }

        /**
         * Builds the getPatientCreatedTasks request under _2019 with the Get request format and no
         * parameters, and parses the reply into GetPatientCreatedTasksServiceResponse.
         */
        @Override
        public IWebService getCompletedToDoTasks(final PatientContext patientContext) {
            WebService<GetPatientCreatedTasksServiceResponse> getPatientCreatedTasks = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2019");
            // Example: index 15 gives B_2019/15/getPatientCreatedTasks.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/getPatientCreatedTasks" : "{PatientIndex}/getPatientCreatedTasks".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getPatientCreatedTasks.setUrl(serviceUriBuilder.build().toString());
            getPatientCreatedTasks.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // Authorization is set only for a present user; without one, the request relies on
                // the headers and cookie alone, if any were set.
                getPatientCreatedTasks.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getPatientCreatedTasks.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getPatientCreatedTasks.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getPatientCreatedTasks.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getPatientCreatedTasks.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // RequestFormat.Get with no parameters, like getNotificationSettings and getToDoList.
            getPatientCreatedTasks.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            getPatientCreatedTasks.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPatientCreatedTasksServiceResponse.class, patientContext));

            return getPatientCreatedTasks;
        }

        /**
         * Builds the gettimezonelist request under _2018 with the JSON request format and no
         * parameters, and parses the reply into GetTimeZoneListServiceResponse.
         */
        @Override
        public IWebService getPatientCreatedTasks(final PatientContext patientContext) {
            WebService<GetTimeZoneListServiceResponse> getTimeZoneList = new WebService<>(false);
            Uri.Builder serviceUriBuilder = new Uri.Builder();
            String urlBase = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            serviceUriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(urlBase) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : urlBase) + "_2018");
            // Example: index 16 gives B_2018/16/gettimezonelist; without an IPEPatientIndex
            // patient, the placeholder text stays in the path.
            serviceUriBuilder.appendEncodedPath((patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? "{PatientIndex}/gettimezonelist" : "{PatientIndex}/gettimezonelist".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex()));
            getTimeZoneList.setUrl(serviceUriBuilder.build().toString());
            getTimeZoneList.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            if (applicationComponent != null) {
                tokenPrefix = applicationComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (patientContext != null && patientContext.getUser() != null) {
                // The header pairs the component-chosen prefix with the matching token, as in
                // every method of this class.
                getTimeZoneList.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getTimeZoneList.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getTimeZoneList.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        getTimeZoneList.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    getTimeZoneList.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            getTimeZoneList.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getTimeZoneList.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTimeZoneListServiceResponse.class, patientContext));

            return getTimeZoneList;
        }

    }
}
