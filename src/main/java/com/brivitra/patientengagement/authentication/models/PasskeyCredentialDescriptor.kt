package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * A class for holding a passkey credential descriptor item
 */
data class PasskeyCredentialDescriptor(
    @SerializedName("Id")
    var id: String? = null,

    @SerializedName("Type")
    var type: String? = null
)
