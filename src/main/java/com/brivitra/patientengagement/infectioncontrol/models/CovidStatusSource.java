/*
 * Holds one patient's COVID status for observers and fills it from a web request. loadStatus
 * creates the observable holder and starts a fetch only on its first call; later calls return the
 * same holder without a new request. refreshStatus starts another fetch into that same holder, and
 * setStatus pushes a value directly. A successful fetch publishes the result, while a failed one
 * publishes null, so observers must treat null as failure. Both refreshStatus and setStatus write
 * to the holder, so they must run after loadStatus has created it.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

public class CovidStatusSource extends ViewModel {

    /**
     * Null until the first loadStatus call creates it.
     */
    private MutableLiveData<CovidStatus> statusLiveData;

    public LiveData<CovidStatus> loadStatus(PatientContext patientContext, TokenType primaryTokenType) {
        // The null check limits the automatic fetch to one per instance; repeated calls just hand
        // back the existing holder.
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData<CovidStatus>();
            fetchStatus(patientContext, primaryTokenType);
        }
        return statusLiveData;
    }

    public void setStatus(CovidStatus status) {
        // LiveData.setValue must be called on the main thread.
        statusLiveData.setValue(status);
    }

    public void refreshStatus(PatientContext patientContext, TokenType primaryTokenType) {
        fetchStatus(patientContext, primaryTokenType);
    }

    private void fetchStatus(PatientContext patientContext, TokenType primaryTokenType) {
        // A new service is built for every fetch from the patient context and token type.
        final WebService webService = CovidStatus.getWebService(patientContext, primaryTokenType);

        webService.setCompleteListener(new OnWebServiceCompleteListener<CovidStatus>() {
            @Override
            public void onWebServiceComplete(CovidStatus result) {
                // Pass along the organizations where requests failed
                result.setVaccineRecords(webService.getFailedOrganizations());
                statusLiveData.setValue(result);
            }
        });

        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Failure replaces any earlier status with null rather than keeping the last good
                // value.
                statusLiveData.setValue(null);
            }
        });

        // Both listeners are attached before run so whichever outcome arrives has a handler.
        webService.run();
    }
}
