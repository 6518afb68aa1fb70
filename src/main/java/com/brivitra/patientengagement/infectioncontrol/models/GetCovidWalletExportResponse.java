/*
 * Holds the health cards of a wallet export as one JSON-wrapped string that it leaves unparsed;
 * the static getWalletExportWebService builds the request that returns it.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCovidWalletExportResponse implements Serializable {

    @SerializedName("JsonWrappedHealthCards")
    private String _jsonWrappedHealthCards;

    public String getJsonWrappedHealthCards() {
        return _jsonWrappedHealthCards;
    }


    /**
     * Passes all five arguments to the provider's getWalletWebService in the same order. Unlike
     * the barcode request, it adds no fixed flag. It then casts the result to WebService.
     */
    public static WebService getWalletExportWebService(PatientContext patientContext, boolean ignoreProxySubject, String pinCacheKey, boolean includeDupe, String deviceId) {
       return (WebService) InfectionControlWebServiceProvider.getInstance().getWalletWebService(patientContext,
                ignoreProxySubject,
                pinCacheKey,
                includeDupe,
                deviceId);
    }

}
