package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for the response of the remove access tokens service.
 */
public class RemoveRestrictedAccessTokensResponse {

    /**
     * Defaults to false when "Success" is missing from the response.
     */
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess() {
        return _success;
    }
}
