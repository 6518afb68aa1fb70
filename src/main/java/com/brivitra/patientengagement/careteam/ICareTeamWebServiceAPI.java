package com.brivitra.patientengagement.careteam;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

/**
 * API for accessing Care Team Web Services
 */

public interface ICareTeamWebServiceAPI {
    /**
     * Constructs a web service to get the list of care team providers related to the given ime and the given patient
     *
     * @param encounterContext         Information about the current context
     * @param ime                      The current ime
     * @param userId                   The current user id to be used for updating care team status
     * @param requiresServer2018Update Whether the request requires the server update
     * @return A IWebService used for retrieving the list of providers
     */
    IWebService getEncounterSpecificProviders(@NonNull EncounterContext encounterContext, @NonNull String ime,
                                              @Nullable String userId, boolean requiresServer2018Update);

    /**
     * Constructs a web service to get the list of care team providers related to the given patient
     *
     * @param encounterContext The current encounterContext.
     * @param ime              The current ime.
     * @param encounterCsn     The current encounterCSN.
     * @param authToken        A one-time authentication token.
     * @return A IWebService used for retrieving the list of providers.
     */
    IWebService getEncounterSpecificProviders2018(EncounterContext encounterContext, @NonNull String ime,
                                                  @NonNull String encounterCsn, @Nullable String authToken);

    /**
     * Constructs a web service to update the status of an encounter-specific provider with the patient
     *
     * @param patientContext    Information about the current context
     * @param ime               The current ime
     * @param careProviderState The ProviderCareTeamStatus to set the patient as to the provider
     * @return A IWebService used for updating the provider's care team status
     */
    IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext patientContext, String ime, ProviderCareTeamStatus careProviderState);

    /**
     * Constructs a web service to get the list of outpatient providers
     *
     * @param encounterContext The current PatientContext
     * @return A IWebService used for retrieving the list of outpatient providers
     */
    IWebService getOutpatientProviders(PatientContext encounterContext, @NonNull String[] providerIdList, @NonNull String[] providerIdTypes, boolean requiresServerUpdate, boolean requiresClinicalInfoPermission);

    /**
     * Convenience class for responding to requests for an encounter-specific list of providers
     */
    class GetEncounterSpecificProvidersResponse {
        /**
         * Gson fills this field from the JSON key "Providers"; the field can be renamed freely,
         * but the key must match the server payload. If the key is absent, the field stays null.
         */
        @SerializedName("Providers")
        @Nullable
        private EncounterSpecificListableProvider[] _providers;

        /**
         * Get the encounter-specific providers that were returned from the web service
         *
         * @return An array of encounter-specific providers; may return null
         */
        public EncounterSpecificListableProvider[] getProviders() {
            // This returns the deserialized array itself, so callers share it. Callers must handle
            // null as well as an empty array.
            return _providers;
        }
    }

    /**
     * Convenience class for responding to requests for an encounter-specific list of providers
     */
    class GetEncounterSpecificProvidersResponse2018 {
        /**
         * This is the same "Providers" key as the older response, but it is read into the 2018
         * model. Choose this class only when the service built by
         * getEncounterSpecificProviders2018 was used.
         */
        @SerializedName("Providers")
        @Nullable
        private EncounterSpecificListableProvider2018[] _providers;

        /**
         * Get the encounter-specific providers that were returned from the web service
         *
         * @return An array of encounter-specific providers; may return null
         */
        public EncounterSpecificListableProvider2018[] getProviders() {
            // May be null when the server omits "Providers". Callers must check before iterating.
            return _providers;
        }
    }

    /**
     * Convenience class for responding to a request for provider bio details
     */
    class GetEncounterSpecificProviderBioResponse {
        /**
         * This is a single object under "Provider", not an array. It stays null if the key is
         * missing or explicitly null.
         */
        @SerializedName("Provider")
        @Nullable
        private EncounterSpecificProviderBioDetails _provider;

        /**
         * Get the encounter-specific provider details that were returned from the web service
         *
         * @return Encounter-specific provider details; may return null
         */
        public EncounterSpecificProviderBioDetails getProvider() {
            // Returns whatever Gson produced. A null result means no details were sent, not an
            // empty bio.
            return _provider;
        }
    }

    /**
     * Convenience class for responding to a request to update the care team status of a provider
     */
    class UpdateProviderCareTeamStatusResponse {
        /**
         * Because the field is a primitive, a response without "Success" leaves it at false. That
         * makes a missing key indistinguishable from a reported failure. No accessor is shown, so
         * the value is not read through this class.
         */
        @SerializedName("Success")
        @Nullable
        private boolean _success;
    }

    /**
     * Convenience class for responding to a request for outpatient providers
     */
    class GetOutpatientProvidersResponse {
        /**
         * Mapped from "Providers" into OutpatientProvider. The key name must stay in step with the
         * request built by getOutpatientProviders.
         */
        @SerializedName("Providers")
        @Nullable
        private OutpatientProvider[] _providers;

        /**
         * Get the providers that were returned from the web service
         *
         * @return An array of outpatient providers; may return null
         */
        public OutpatientProvider[] getProviders() {
            // May be null if the server sent no "Providers" key. An empty array means the server
            // answered with no matches.
            return _providers;
        }
    }

    /**
     * Constructs a web service to get provider details for the provider with the given ProviderId for the given patient and encounter.
     *
     * @param encounterContext The current encounterContext.
     * @param providerId       The current providerId.
     * @param authToken        A one-time authentication token.
     * @param encounterCSN     The current encounterCSN.
     * @return A IWebService used for retrieving provider details.
     */
    IWebService getProviderBioDetails(EncounterContext encounterContext, String providerId, String authToken, String encounterCSN);

    /**
     * Constructs a web service to get provider details for the provider with the given ProviderId for the given patient and encounter.
     *
     * @param encounterContext The current encounterContext.
     * @param providerId       The current providerId.
     * @param encounterCSN     The current encounterCSN.
     * @param requiresServerUpdateForFeature Whether the request requires a server update for the feature.
     * @return A IWebService used for retrieving provider details.
     */
    IWebService getProviderBioDetailsWithStatus(EncounterContext encounterContext, String providerId, String encounterCSN, boolean requiresServerUpdateForFeature);
}
