package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for the response of the Token mint service.
 */
public class GetRestrictedAccessTokenResponse {

    /**
     * Gson fills these from "Token" and "UserId"; each stays null when the response omits it.
     */
    @SerializedName("Token")
    private String _token;

    @SerializedName("UserId")
    private String _userId;

    /**
     * Returns the access token
     */
    public String getToken() {
        return _token;
    }

    /**
     * Returns the userId
     */
    public String getUserId() {
        return _userId;
    }
}
