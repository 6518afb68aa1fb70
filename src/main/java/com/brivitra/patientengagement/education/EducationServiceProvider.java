/*
 * Builds fully configured, unsent web service requests for education titles, books and status
 * updates. Every builder follows the same steps: pick a base URL from the most specific context
 * level that has one, add the "_2018" suffix and an endpoint path, choose the auth prefix and
 * token type from the application component, then add user and organization headers, JSON
 * processors and parameters. The encounter builders read the patient's token first and fall back
 * to the user's. The PatientContext builders use only the user's token and null-check every
 * context access. Callers get the shared implementation through getInstance.
 */
package com.brivitra.patientengagement.education;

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
import com.brivitra.patientengagement.education.models.GetBookResponse;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.List;

public class EducationServiceProvider {
   /**
    * Created by getInstance on first use and then reused for later calls.
    */
   private static EducationService instance;

   public static EducationService getInstance() {
      // The field is read once into a local, so the null check and the return use the same value.
      EducationService temp = instance;
      if (temp == null) {
         // The marker argument is null because the public constructor never reads it.
         temp = new DefaultEducationService(null);
         instance = temp;
      }

      return temp;
   }

   // Builds the Interconnect web service requests for patient education
   public static class DefaultEducationService implements EducationService {
      /**
       * The marker is never read. Its only job is to give this public constructor a signature
       * distinct from the private no-argument one it delegates to.
       */
      public DefaultEducationService(ConstructorMarker marker) {
         this();
      }

      private DefaultEducationService() {
      }

      /**
       * Encounter titles request. The base URL falls back from encounter to patient to user to the
       * app-wide value. The response maps to GetTitlesResponse. Besides the headers, only the two
       * now-encounter parameters are added.
       */
      @Override
      public IWebService getEncounterTitles(EncounterContext patientContext, String nowEncounterCsn, String nowEncounterUci) {
         IWebService webService = new WebService<>(false);
         Uri.Builder urlBuilder = new Uri.Builder();
         String contextUrl = null;
         String interconnectUri;
         // Each level is tried only while the previous ones gave null or whitespace. For example,
         // an encounter URL of "  " is skipped and the patient's URL is used.
         if (patientContext != null) {
            if (patientContext.getEncounter() != null) {
               contextUrl = patientContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getPatient() != null) {
               contextUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getUser() != null) {
               contextUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
         }

         // Reached when the context is null or no level supplied a non-blank URL.
         if (StringUtils.isNullOrWhiteSpace(contextUrl)) {
            interconnectUri = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
         } else {
            interconnectUri = contextUrl;
         }

         // The whole base URL string is set as an already-encoded path, so Uri.Builder neither
         // splits it into scheme and host nor re-encodes it. A base ending in "api" becomes
         // "api_2018".
         urlBuilder.encodedPath("" + interconnectUri + "_2018");
         String url;
         // The placeholder is filled only when the patient implements IPEPatientIndex. For
         // example, patient index 3 gives "3/Education/GetEducationTitles".
         if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            url = "{PatientIndex}/Education/GetEducationTitles"
                  .replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
         } else {
            url = "{PatientIndex}/Education/GetEducationTitles";
         }

         // The endpoint is appended as further encoded segments, so the built URL reads
         // base_2018/<index>/Education/GetEducationTitles.
         urlBuilder.appendEncodedPath(url);
         webService.setUrl(urlBuilder.build().toString());
         webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
         // If the application component is not registered, the default prefix and the legacy
         // ticket token type stay in force.
         IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
         TokenType authTokenType = TokenType.MyChartLegacyTicket;
         String authPrefix = "MyChart ";
         if (app != null) {
            // Any prefix other than the default switches both the header prefix and the token type
            // to OAuth2, so the header text and the token kind read below always agree.
            String tokenType = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!tokenType.equals("MyChart ")) {
               authPrefix = tokenType;
               authTokenType = TokenType.OAuth2;
            }
         }

         // The patient's token of the header's type is used unless it is blank, then the user's token
         String token = patientContext.getPatient().getToken(authTokenType);
         // Both tokens are read with the type chosen above.
         if (StringUtils.isNullOrWhiteSpace(token) && patientContext.getUser() != null) {
            token = patientContext.getUser().getToken(authTokenType);
         }

         // Prefix and token are joined with no separator added here. The prefix carries its own
         // trailing space, as the default one does.
         webService.setAuthorization(authPrefix + token);
         // Locale, device ID and cookie headers come only from the user. The cookie header is
         // added only when the affinity cookie is non-blank, so an empty Cookie header is not
         // sent.
         if (patientContext.getUser() != null) {
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
               webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
            }
         }

         // The website name header is added only when the context has an organization.
         if (patientContext.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
         }

         // JSON in both directions. The response processor also receives the context it was built
         // for.
         webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
         webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTitlesResponse.class, patientContext));
         // Both encounter values are passed as given, with no null or blank check here.
         webService.addParameter("NowEncounterCSN", nowEncounterCsn);
         webService.addParameter("NowEncounterUCI", nowEncounterUci);
         return webService;
      }

      /**
       * Title info request for a PatientContext. The URL lookup starts at the patient level,
       * because there is no encounter. Unlike the encounter builders, authorization uses only the
       * user's token, and every context access is null-checked. A null context still yields a
       * request, built on the app-wide URL with no auth or context headers.
       */
      @Override
      public IWebService getTitleInfo(String titleId, PatientContext patientContext) {
         IWebService webService = new WebService<>(false);
         Uri.Builder urlBuilder = new Uri.Builder();
         String interconnectUri;
         String contextUrl = null;
         if (patientContext != null) {
            if (patientContext.getPatient() != null) {
               // Patient URL first, then the user's if the patient's is blank.
               contextUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getUser() != null) {
               contextUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
         }

         if (StringUtils.isNullOrWhiteSpace(contextUrl)) {
            interconnectUri = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
         } else {
            interconnectUri = contextUrl;
         }

         urlBuilder.encodedPath("" + interconnectUri + "_2018");
         String url;
         // Same path template and index substitution as in getEncounterTitles.
         if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            url = "{PatientIndex}/Education/GetEducationTitles"
                  .replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
         } else {
            url = "{PatientIndex}/Education/GetEducationTitles";
         }

         urlBuilder.appendEncodedPath(url);
         webService.setUrl(urlBuilder.build().toString());
         webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
         IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
         TokenType authTokenType = TokenType.MyChartLegacyTicket;
         String authPrefix = "MyChart ";
         if (app != null) {
            // Same prefix and token type choice as the encounter builders: a non-default prefix
            // means OAuth2.
            String tokenType = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!tokenType.equals("MyChart ")) {
               authPrefix = tokenType;
               authTokenType = TokenType.OAuth2;
            }
         }

         // Without a user, no Authorization header is set at all, and there is no patient token
         // fallback here.
         if (patientContext != null && patientContext.getUser() != null) {
            webService.setAuthorization(authPrefix + patientContext.getUser().getToken(authTokenType));
         }

         // Headers are added only when a context exists. Inside it, the user and organization
         // parts are each optional.
         if (patientContext != null) {
            if (patientContext.getUser() != null) {
               webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
               webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
               if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                  webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
               }
            }

            if (patientContext.getOrganization() != null) {
               webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            }
         }

         webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
         webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTitlesResponse.class, patientContext));
         // The title id is the only request parameter for this call.
         webService.addParameter("TitleId", titleId);
         return webService;
      }

      /**
       * Book request for an encounter. It follows getEncounterTitles step for step: encounter,
       * patient, user, then app-wide URL, patient token with user fallback, and the same headers.
       * It differs in parsing the response as GetBookResponse and in sending TitleId alongside the
       * two now-encounter parameters.
       */
      @Override
      public IWebService getBookForEncounter(String titleId, EncounterContext patientContext, String nowEncounterCsn, String nowEncounterUci) {
         IWebService webService = new WebService<>(false);
         Uri.Builder urlBuilder = new Uri.Builder();
         String contextUrl = null;
         String interconnectUri;
         if (patientContext != null) {
            if (patientContext.getEncounter() != null) {
               contextUrl = patientContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getPatient() != null) {
               contextUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getUser() != null) {
               contextUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
         }

         if (StringUtils.isNullOrWhiteSpace(contextUrl)) {
            interconnectUri = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
         } else {
            interconnectUri = contextUrl;
         }

         urlBuilder.encodedPath("" + interconnectUri + "_2018");
         String url;
         // Index substitution works as in the other builders: only an IPEPatientIndex patient
         // fills the placeholder.
         if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            url = "{PatientIndex}/Education/GetEducationTitles"
                  .replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
         } else {
            url = "{PatientIndex}/Education/GetEducationTitles";
         }

         urlBuilder.appendEncodedPath(url);
         webService.setUrl(urlBuilder.build().toString());
         webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
         IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
         TokenType authTokenType = TokenType.MyChartLegacyTicket;
         String authPrefix = "MyChart ";
         if (app != null) {
            // The prefix reported by the session ticket decides both the header prefix and the
            // token type requested below.
            String tokenType = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!tokenType.equals("MyChart ")) {
               authPrefix = tokenType;
               authTokenType = TokenType.OAuth2;
            }
         }

         // The patient's token of the header's type is used unless it is blank, then the user's token
         String token = patientContext.getPatient().getToken(authTokenType);
         if (StringUtils.isNullOrWhiteSpace(token) && patientContext.getUser() != null) {
            token = patientContext.getUser().getToken(authTokenType);
         }

         // The Authorization value is the chosen prefix followed directly by whichever token was
         // picked above.
         webService.setAuthorization(authPrefix + token);
         if (patientContext.getUser() != null) {
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
               webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
            }
         }

         if (patientContext.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
         }

         webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
         // The response is parsed into GetBookResponse rather than the titles model.
         webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBookResponse.class, patientContext));
         // Three parameters in order: the title, then the two now-encounter values.
         webService.addParameter("TitleId", titleId);
         webService.addParameter("NowEncounterCSN", nowEncounterCsn);
         webService.addParameter("NowEncounterUCI", nowEncounterUci);
         return webService;
      }

      /**
       * Status update request for an encounter. It is the only builder whose path ends in
       * UpdateEducationStatus. It shares the encounter builders' URL fallback, token choice and
       * headers. The response processor is typed to Void.class rather than a response model.
       */
      @Override
      public IWebService updateEducationStatus(List statuses, EncounterContext patientContext, String nowEncounterCsn, String nowEncounterUci) {
         IWebService webService = new WebService<>(false);
         Uri.Builder urlBuilder = new Uri.Builder();
         String contextUrl = null;
         String interconnectUri;
         if (patientContext != null) {
            if (patientContext.getEncounter() != null) {
               contextUrl = patientContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getPatient() != null) {
               contextUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getUser() != null) {
               contextUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
         }

         if (StringUtils.isNullOrWhiteSpace(contextUrl)) {
            interconnectUri = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
         } else {
            interconnectUri = contextUrl;
         }

         urlBuilder.encodedPath("" + interconnectUri + "_2018");
         String url;
         // For example, patient index 3 gives "3/Education/UpdateEducationStatus".
         if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            url = "{PatientIndex}/Education/UpdateEducationStatus"
                  .replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
         } else {
            url = "{PatientIndex}/Education/UpdateEducationStatus";
         }

         urlBuilder.appendEncodedPath(url);
         webService.setUrl(urlBuilder.build().toString());
         webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
         IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
         TokenType authTokenType = TokenType.MyChartLegacyTicket;
         String authPrefix = "MyChart ";
         if (app != null) {
            // A non-default prefix switches the token type to OAuth2, as in the other builders.
            String tokenType = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!tokenType.equals("MyChart ")) {
               authPrefix = tokenType;
               authTokenType = TokenType.OAuth2;
            }
         }

         // The patient's token of the header's type is used unless it is blank, then the user's token
         String token = patientContext.getPatient().getToken(authTokenType);
         if (StringUtils.isNullOrWhiteSpace(token) && patientContext.getUser() != null) {
            token = patientContext.getUser().getToken(authTokenType);
         }

         // Prefix plus the patient token, or the user token when the patient's is blank.
         webService.setAuthorization(authPrefix + token);
         if (patientContext.getUser() != null) {
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
               webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
            }
         }

         if (patientContext.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
         }

         webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
         // Void.class as the target type, where the other builders pass a response model class.
         webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, Void.class, patientContext));
         // The raw status list goes in as one parameter value, ahead of the two encounter values.
         webService.addParameter("Statuses", statuses);
         webService.addParameter("NowEncounterCSN", nowEncounterCsn);
         webService.addParameter("NowEncounterUCI", nowEncounterUci);
         return webService;
      }

      /**
       * Book request for a PatientContext. It matches getTitleInfo in URL lookup, user-only
       * authorization, null-checked headers and the TitleId parameter. It differs only in parsing
       * the response as GetBookResponse.
       */
      @Override
      public IWebService getBook(String titleId, PatientContext patientContext) {
         IWebService webService = new WebService<>(false);
         Uri.Builder urlBuilder = new Uri.Builder();
         String interconnectUri;
         String contextUrl = null;
         if (patientContext != null) {
            // Patient URL first, then the user's, then the app-wide value when both are blank.
            if (patientContext.getPatient() != null) {
               contextUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(contextUrl) && patientContext.getUser() != null) {
               contextUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
         }

         if (StringUtils.isNullOrWhiteSpace(contextUrl)) {
            interconnectUri = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
         } else {
            interconnectUri = contextUrl;
         }

         urlBuilder.encodedPath("" + interconnectUri + "_2018");
         String url;
         // The placeholder is replaced only for an IPEPatientIndex patient.
         if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
            url = "{PatientIndex}/Education/GetEducationTitles"
                  .replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
         } else {
            url = "{PatientIndex}/Education/GetEducationTitles";
         }

         urlBuilder.appendEncodedPath(url);
         webService.setUrl(urlBuilder.build().toString());
         webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
         IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
         TokenType authTokenType = TokenType.MyChartLegacyTicket;
         String authPrefix = "MyChart ";
         if (app != null) {
            // The session ticket's prefix picks the header prefix and the token type together.
            String tokenType = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!tokenType.equals("MyChart ")) {
               authPrefix = tokenType;
               authTokenType = TokenType.OAuth2;
            }
         }

         // Authorization comes only from the user's token. With no user, the request carries no
         // Authorization header.
         if (patientContext != null && patientContext.getUser() != null) {
            webService.setAuthorization(authPrefix + patientContext.getUser().getToken(authTokenType));
         }

         // The organization header needs only a context, not a user.
         if (patientContext != null) {
            if (patientContext.getUser() != null) {
               webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
               webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
               if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                  webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
               }
            }

            if (patientContext.getOrganization() != null) {
               webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            }
         }

         webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
         // The book model is the parse target, with the context passed to the response processor.
         webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBookResponse.class, patientContext));
         webService.addParameter("TitleId", titleId);
         return webService;
      }
   }
}
