/*
 * Fetches care team providers from the web service and publishes each result as a
 * CareTeamProviderList through LiveData, kept per patient for outpatient providers and per
 * encounter for encounter providers. The public getters create the LiveData on first use, start a
 * fetch where needed, and return the LiveData at once. The fetch's completion listener later
 * builds the list, and the matching post method sets it as the LiveData value. Failures, including
 * a null response or a null provider array, go to the caller's ErrorCallback when one is given.
 * Organizations that failed in the latest outpatient fetch are kept for getFailedOrganizations.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.CareTeamWebServiceFactory;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CareTeamProviderViewModel extends ViewModel {
    /**
     * Both maps are created lazily by the getters and post methods and are keyed by the context
     * objects' equals and hashCode; once added, an entry is never removed.
     */
    private Map<PatientContext, MutableLiveData<CareTeamProviderList>> liveDataByPatient;
    private Map<EncounterContext, MutableLiveData<CareTeamProviderList>> liveDataByEncounter;
    /**
     * Set only by a successful outpatient fetch; it is null until then and is overwritten by each
     * later success, for any patient.
     */
    private List<PEOrganizationInfo> failedOrganizations;

    private void fetchOutpatientProviders(final Context context, final PatientContext patientContext, final ErrorCallback errorListener) {
        // Requests outpatient providers with empty arrays for both String[] parameters and true
        // for both flags. The result is cast to a raw WebService and held in a typed variable, so
        // the listener can read the response and getFailedOrganizations.
        WebService<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse> webService =
                (WebService)CareTeamWebServiceFactory.getInstance().getOutpatientProviders(patientContext, new String[0], new String[0], true, true);

        webService.setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse>() {
            @Override
            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetOutpatientProvidersResponse response) {
                // A null response or a null provider array counts as a failure, reported as
                // WebUnknownError tagged with the listener's class name. Nothing is posted, so the
                // LiveData keeps its old value.
                if(response == null || response.getProviders() == null) {
                    //let anyone know that we failed to retrieve outpatient details, since that's all we requested
                    if(errorListener != null) {
                        errorListener.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                    }
                } else {
                    //deal with failure cases, which WebService makes available via a property method
                    failedOrganizations = webService.getFailedOrganizations();

                    //establish a new providerModel and post it
                    CareTeamProviderList providerModel = new CareTeamProviderList(context, response.getProviders());
                    postOutpatientProviders(patientContext, providerModel);
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Service errors are forwarded unchanged; with a null callback, failures are
                // dropped silently.
                if(errorListener != null) {
                    errorListener.onError(e);
                }
            }
        }).run();
    }
    private void fetchEncounterProviders(final Context context, final EncounterContext encounterContext, final ErrorCallback errorCallback) {
        // Without an encounter there are no identifiers to send, so the call fails at once with
        // RequestParsingError and makes no request.
        if (encounterContext.getEncounter() == null) {
            if (errorCallback != null) {
                errorCallback.onError(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }

        // The newer call is used only when an organization exists and reports TREATMENT_TEAM_2019;
        // a null organization falls to the other branch. Both branches differ only in the service
        // call and response type, and they post results the same way.
        if(encounterContext.getOrganization() != null &&
                encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
            //use 2019 webservice
            CareTeamWebServiceFactory.getInstance()
                    .getProviderBioDetailsWithStatus(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), true)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse>() {
                        @Override
                        public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse response) {
                            if (response == null || response.getProviders() == null) {
                                //let anyone know that we failed to retrieve the encounter providers
                                if (errorCallback != null) {
                                    errorCallback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                                }
                            } else {
                                //establish a new providerModel and post it
                                CareTeamProviderList providerModel = new CareTeamProviderList(context, response.getProviders());
                                postEncounterProviders(encounterContext, providerModel);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    if (errorCallback != null) {
                        errorCallback.onError(e);
                    }
                }
            }).run();
        } else {
            CareTeamWebServiceFactory.getInstance()
                    .getEncounterSpecificProviders(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), true)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018>() {
                @Override
                public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018 response) {
                    if (response == null || response.getProviders() == null) {
                        //let anyone know that we failed to retrieve the encounter providers
                        if (errorCallback != null) {
                            errorCallback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                        }
                    } else {
                        //establish a new providerModel and post it
                        CareTeamProviderList providerModel = new CareTeamProviderList(context, response.getProviders());
                        postEncounterProviders(encounterContext, providerModel);
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    if (errorCallback != null) {
                        errorCallback.onError(e);
                    }
                }
            }).run();
        }
    }

    /**
     * Creates the map and the entry if no getter has, so a post never meets a missing key.
     * setValue is used, which LiveData allows only on the main thread.
     */
    private void postOutpatientProviders(PatientContext patientContext, CareTeamProviderList listResult) {
        if (liveDataByPatient == null) {
            liveDataByPatient = new HashMap<>();
        }
        if (!liveDataByPatient.containsKey(patientContext)) {
            liveDataByPatient.put(patientContext, new MutableLiveData<CareTeamProviderList>());
        }
        liveDataByPatient.get(patientContext).setValue(listResult);
    }

    public LiveData getOutpatientProviders(Context context, PatientContext patientContext, ErrorCallback errorCallback) {
        if (liveDataByPatient == null) {
            liveDataByPatient = new HashMap<>();
        }
        // Requests fetch until a list has been posted for the patient; later calls return the
        // cached LiveData.
        if (!liveDataByPatient.containsKey(patientContext)) {
            liveDataByPatient.put(patientContext, new MutableLiveData<CareTeamProviderList>());
        }
        // The value stays null while a request is in flight and after a failure, so another call
        // made during that time starts a second fetch.
        if (liveDataByPatient.get(patientContext).getValue() == null) {
            fetchOutpatientProviders(context, patientContext, errorCallback);
        }
        // Returned at once; observers receive the list when the fetch posts it.
        return liveDataByPatient.get(patientContext);
    }

    /**
     * Same as postOutpatientProviders but for the encounter map; the parameter named
     * patientContext holds an EncounterContext.
     */
    private void postEncounterProviders(EncounterContext patientContext, CareTeamProviderList listResult) {
        if (liveDataByEncounter == null) {
            liveDataByEncounter = new HashMap<>();
        }
        if (!liveDataByEncounter.containsKey(patientContext)) {
            liveDataByEncounter.put(patientContext, new MutableLiveData<CareTeamProviderList>());
        }
        liveDataByEncounter.get(patientContext).setValue(listResult);
    }

    public LiveData getEncounterProviders(Context context, EncounterContext encounterContext, ErrorCallback errorCallback) {
        if (liveDataByEncounter == null) {
            liveDataByEncounter = new HashMap<>();
        }
        if (!liveDataByEncounter.containsKey(encounterContext)) {
            liveDataByEncounter.put(encounterContext, new MutableLiveData<CareTeamProviderList>());

        }
        // Unlike the outpatient getter, this fetches on every call, even after a list has been
        // posted. The encounter's same LiveData then receives the fresh list in place of the old
        // value.
        fetchEncounterProviders(context, encounterContext, errorCallback);
        return liveDataByEncounter.get(encounterContext);
    }

    public List<PEOrganizationInfo> getFailedOrganizations() {
        // Returns the field itself, not a copy, and only outpatient fetches ever set it.
        return failedOrganizations;
    }

    /**
     * Receives failures from both fetch paths, whether they come from the service or are built
     * locally for a null response or a missing encounter.
     */
    public interface ErrorCallback {
        void onError(WebServiceFailedException e);
    }


}
