/*
 * Caches one LiveData of education titles per patient context and per encounter context. The first
 * request for a context creates its LiveData, stores it, and starts a single web-service fetch;
 * later requests for the same context return the same object without fetching again. On success
 * the fetch posts the response's title list into the cached LiveData. On failure it reports to the
 * one shared error listener.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitlesViewModel extends ViewModel {
    /**
     * Keys are matched by the context types' equals and hashCode. Entries are added but never
     * removed here.
     */
    private Map<PatientContext, MutableLiveData<EducationTitlesList>> patientTitles = new HashMap();
    private Map<EncounterContext, MutableLiveData<EducationTitlesList>> encounterTitles = new HashMap();
    private TitlesViewModel.TitlesErrorListener errorListener;

    public TitlesViewModel() {
    }

    private void fetchPatientTitles(final PatientContext patientContext) {
        EducationServiceProvider.getInstance().getTitleInfo("", patientContext).setCompleteListener(new OnWebServiceCompleteListener<GetTitlesResponse>() {
            @Override
            public void onWebServiceComplete(GetTitlesResponse response) {
                // The LiveData is looked up again by key when the call completes. If none is
                // found, the error listener gets a null exception instead of a real one.
                MutableLiveData<EducationTitlesList> patientTitles = (MutableLiveData)TitlesViewModel.this.patientTitles.get(patientContext);
                if (patientTitles == null) {
                    if (TitlesViewModel.this.errorListener != null) {
                        TitlesViewModel.this.errorListener.onTitlesFailed((WebServiceFailedException)null);
                    }

                } else {
                    // postValue is used so delivery is safe even if this callback runs off the
                    // main thread.
                    patientTitles.postValue(response.getEducationTitlesList());
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (TitlesViewModel.this.errorListener != null) {
                    TitlesViewModel.this.errorListener.onTitlesFailed(e);
                }

            }
        }).run();
    }

    /**
     * Only the first call for a given context triggers a fetch. The map entry is stored before
     * fetching, so a completion callback always finds it.
     */
    public LiveData<EducationTitlesList> getPatientTitles(final PatientContext patientContext) {
        MutableLiveData<EducationTitlesList> patientTitles = (MutableLiveData)this.patientTitles.get(patientContext);
        if (patientTitles == null) {
            patientTitles = new MutableLiveData();
            this.patientTitles.put(patientContext, patientTitles);
            this.fetchPatientTitles(patientContext);
        }

        return patientTitles;
    }

    private void fetchEncounterTitles(final EncounterContext encounterContext) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter the method returns quietly: no request, no error callback, and the
        // cached LiveData stays without a value. Later calls for this context will not retry.
        if (encounter == null) {
            return;
        }
        EducationServiceProvider.getInstance().getEncounterTitles(encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier()).setCompleteListener(new OnWebServiceCompleteListener<GetTitlesResponse>() {
            @Override
            public void onWebServiceComplete(GetTitlesResponse response) {
                MutableLiveData<EducationTitlesList> patientTitles = (MutableLiveData)TitlesViewModel.this.encounterTitles.get(encounterContext);
                if (patientTitles == null) {
                    if (TitlesViewModel.this.errorListener != null) {
                        TitlesViewModel.this.errorListener.onTitlesFailed((WebServiceFailedException)null);
                    }

                } else {
                    patientTitles.postValue(response.getEducationTitlesList());
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (TitlesViewModel.this.errorListener != null) {
                    TitlesViewModel.this.errorListener.onTitlesFailed(e);
                }

            }
        }).run();
    }

    /**
     * This works like getPatientTitles, but keyed by encounter context and backed by the
     * encounter-titles map.
     */
    public LiveData<EducationTitlesList> getEncounterTitles(EncounterContext encounterContext) {
        MutableLiveData<EducationTitlesList> patientTitles = (MutableLiveData)this.encounterTitles.get(encounterContext);
        if (patientTitles == null) {
            patientTitles = new MutableLiveData();
            this.encounterTitles.put(encounterContext, patientTitles);
            this.fetchEncounterTitles(encounterContext);
        }

        return patientTitles;
    }

    /**
     * There is a single listener, and each call replaces the previous one. Callbacks read the
     * field when they fire, so it should be set before the getters start fetches.
     */
    public void setErrorListener(TitlesViewModel.TitlesErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface TitlesErrorListener {
        void onTitlesFailed(WebServiceFailedException exception);
    }
}
