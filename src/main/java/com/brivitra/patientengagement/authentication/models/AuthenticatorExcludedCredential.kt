package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * An existing credential to exclude when creating a passkey.
 */
data class AuthenticatorExcludedCredential(
    @SerializedName("Id")
    var id: String? = null,
    @SerializedName("Type")
    var type: String? = null
)
