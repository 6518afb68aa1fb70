package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.List;

/**
 * A service that creates fully configured IWebService instances for getting and saving personal preferences.
 */
public interface PersonalPreferencesService {

    /**
     * Creates a web service for the SavePersonalPreferences endpoint.
     * The returned service is fully configured (URL, headers, auth, request/response processors)
     * but has no listeners set -- the caller is responsible for attaching listeners and calling run().
     *
     * @param userContext The user context for the active org.
     * @param updatedPreferencesList The list of preferences to save.
     *
     * @return A configured IWebService ready for the caller to chain and run.
     */
    IWebService createSavePreferencesRequest(UserContext userContext, List<PersonalPreferences> updatedPreferencesList);

    /**
     * Creates a web service for the GetPersonalPreferences endpoint.
     * The returned service is fully configured but has no listeners set.
     *
     * @param userContext The user context for the active org.
     *
     * @return A configured IWebService ready to be run.
     */
    IWebService createGetPreferencesRequest(UserContext userContext);

    /**
     * Static actions for PersonalPreferencesService
     */
    class PersonalPreferencesActions
    {
        /**
         * Saves multiple personal preferences via the SavePersonalPreferences web service endpoint.
         *
         * @param updatedPreferencesList The list of preferences to save.
         * @param preferencesSaveCallback The callback called once the web service returns with a success or failure result.
         */
        public static void savePreferences(List<PersonalPreferences> updatedPreferencesList, final PreferencesSaveCallback preferencesSaveCallback)
        {
            // The context comes from the current server and the current proxy user; it is null
            // when there is no usable session.
            UserContext apiContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
            if (apiContext == null) {
                // Callers always get exactly one callback, including when no request is sent.
                preferencesSaveCallback.onFailure();
                return;
            }

            IWebService webService = PreferencesServiceFactory.getInstance().createSavePreferencesRequest(apiContext, updatedPreferencesList);
            webService.setCompleteListener(new OnWebServiceCompleteListener<SavePersonalPreferencesResponse>() {

                @Override
                public void onWebServiceComplete(SavePersonalPreferencesResponse response) {
                    // A null parsed response is treated as a failure, not a success.
                    if (response == null){
                        preferencesSaveCallback.onFailure();
                        return;
                    }
                    if (response.isSuccess()) {
                        preferencesSaveCallback.onSuccess();
                    }
                    else {
                        preferencesSaveCallback.onFailure();
                    }
                }
            });
            webService.setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                   // Transport and parse errors reach the caller as the same plain failure, with
                   // no details.
                   preferencesSaveCallback.onFailure();
                }
            });

            webService.run();
        }

        public static void refreshPreferences(final Context applicationContext) {
            UserContext apiContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
            // This is a silent no-op with no broadcast when there is no context or organization,
            // or when the feature is off.
            if(apiContext == null || apiContext.getOrganization() == null ||
                    !apiContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
                return;
            }

            IWebService webService = PreferencesServiceFactory.getInstance().createGetPreferencesRequest(apiContext);
            // No error listener is set, so a failed fetch simply leaves the stored preferences as
            // they are.
            webService.setCompleteListener((OnWebServiceCompleteListener<GetPersonalPreferencesResponse>) getPersonalPreferencesResponse ->applyFetchedPreferences(apiContext, applicationContext, getPersonalPreferencesResponse));
            webService.run();
        }

        private static void applyFetchedPreferences(UserContext targetContext, Context applicationContext, GetPersonalPreferencesResponse getPersonalPreferencesResponse) {
            // The second and third checks are the same call.
            if (getPersonalPreferencesResponse == null || getPersonalPreferencesResponse.getPersonalPreferences() == null || getPersonalPreferencesResponse.getPersonalPreferences() == null) {
                return;
            }
            List<? extends IPEPerson> persons = targetContext.getPersonList();

            // The broadcast fires only when at least one nickname or color actually changed.
            if (persons != null && UpdatedPreferences.applyPreferences(applicationContext, getPersonalPreferencesResponse.getPersonalPreferences(), persons)) {
                BroadcastManager.sendLocalBroadcast(applicationContext, "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
            }
        }
    }

    interface PreferencesSaveCallback
    {
        void onSuccess();

        void onFailure();
    }
}
