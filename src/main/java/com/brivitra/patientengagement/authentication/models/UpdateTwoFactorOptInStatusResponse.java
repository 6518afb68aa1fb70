package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorOptInStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Response object for updating the two factor authentication opt-in status.
 */
public class UpdateTwoFactorOptInStatusResponse {

    @SerializedName("OptInStatus")
    private TwoFactorOptInStatus _optInStatus;

    public TwoFactorOptInStatus getOptInStatus() {
        return _optInStatus;
    }
}
