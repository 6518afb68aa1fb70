/*
 * Gson maps the ValidateCodeStatus field of a code validation response onto a status enum, which
 * is exposed read-only; the value stays null if that field is absent.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Response object for validating a two factor authentication code.
 */
public class AuthenticateTwoFactorCodeResponse {

    @SerializedName("ValidateCodeStatus")
    private TwoFactorAuthenticationStatus _authenticationStatus;

    public TwoFactorAuthenticationStatus getAuthenticationStatus() {
        return _authenticationStatus;
    }
}
