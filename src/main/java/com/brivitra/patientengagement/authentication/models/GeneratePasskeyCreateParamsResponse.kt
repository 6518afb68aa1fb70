package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * This data class models a response received from the server after requesting
 * passkey creation parameters.
 */
data class GeneratePasskeyCreateParamsResponse(

        /** Attestation preference for the passkey. **/
        @SerializedName("Attestation")
        var attestation: String? = null,

        /** Authenticator selection parameters for the passkey. **/
        @SerializedName("AuthenticatorSelection")
        var authenticatorSelectionParams: AuthenticatorSelectionParams? = null,

        /** Challenge data required to create the passkey. **/
        @SerializedName("Challenge")
        var challenge: String? = null,

        /** Credential parameters for the passkey creation request. **/
        @SerializedName("PubKeyCredParams")
        var publicKeyCredParams: List<PublicKeyCredParams>? = null,

        /** Time the server will wait for a response from the client. **/
        @SerializedName("Timeout")
        var timeout: Int? = null,

        /** User information for passkey registration. **/
        @SerializedName("User")
        var user: AuthenticatorUserParams? = null,

        /** Credentials to exclude from the passkey creation flow. **/
        @SerializedName("ExcludeCredentials")
        var excludeCredentials: List<AuthenticatorExcludedCredential>? = null,

        /** Relying Party information for registration. **/
        @SerializedName("Rp")
        var relyingParty: RelyingParty? = null,

        /** Flag indicating that the authentication has expired. **/
        @SerializedName("AuthExpired")
        var authExpired: Boolean = false
)
