/*
 * Holds authenticator selection settings that Gson maps to PascalCase JSON keys; every field is
 * nullable and defaults to null.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class AuthenticatorSelectionParams(

    @SerializedName("AuthenticatorAttachment")
    var authenticatorAttachment: String? = null,

    @SerializedName("RequireResidentKey")
    var requireResidentKey: Boolean? = null,

    @SerializedName("ResidentKey")
    var residentKey: String? = null,

    @SerializedName("UserVerification")
    var userVerification: String? = null
)
